package zwee.ly.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.dao.Angler;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class MyAccountTest extends KeepnetTestBase {

    public static void openAccount(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as Blue Fins, then as Red Herrings, as a team moving between logins would. */
    private MainActivity logInTwice() throws Exception {
        logIn("BLUE123");
        MyApplication.loggedIn = false;
        return logIn("RED123");
    }

    @Test
    public void showsTeamCompetitionAndOnlyItsOwnAnglers() throws Exception {
        MainActivity main = logInTwice();
        openAccount(main);
        assertEquals("Red Herrings", ((TextView) main.findViewById(R.id.team_name)).getText().toString());
        assertEquals("Lakeside Open", ((TextView) main.findViewById(R.id.competition_title)).getText().toString());
        ListAdapter members = ((ListView) main.findViewById(R.id.team_members)).getAdapter();
        assertEquals(3, members.getCount());
        assertEquals("Alice Moss", ((Angler) members.getItem(0)).name);
        assertEquals("Carol Weir", ((Angler) members.getItem(2)).name);
    }

    @Test
    public void previousLoginLogsInAgainWithItsPassword() throws Exception {
        MainActivity main = logInTwice();
        openAccount(main);
        LinearLayout history = main.findViewById(R.id.history_list);
        assertEquals(1, history.getChildCount());
        assertEquals("Blue Fins – Lakeside Open", ((TextView) history.getChildAt(0)).getText().toString());

        history.getChildAt(0).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), again.getComponent().getClassName());
        assertTrue(main.isFinishing());
        Intent next = nextStarted(Robolectric.buildActivity(Login.class, again).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Blue Fins", MyApplication.team);
    }

    @Test
    public void logOutDeregistersClearsLoginAndShowsLogin() throws Exception {
        MainActivity main = logIn("RED123");
        waitFor(() -> !server.deviceTokens(1).isEmpty());
        openAccount(main);
        main.findViewById(R.id.logout).performClick();
        Intent intent = nextStarted(main);

        assertTrue(server.deviceTokens(1).isEmpty());
        assertFalse(MyApplication.prefs.getBoolean("logged_in", true));
        assertEquals("", MyApplication.prefs.getString("access_token", null));
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.password).isShown());
    }
}
