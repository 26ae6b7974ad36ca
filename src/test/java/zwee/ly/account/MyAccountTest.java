/*
 * Tests the account tab of MainActivity: team and competition details, the member list, the list
 * of earlier logins, and logging out. The helpers chain these steps. logInTwice logs in as two
 * teams so the second has a history entry for the first, openAccount selects tab 4 and idles the
 * looper, and syncOneFish opens My Net, syncs and waits for a single listed fish. Leaving a login
 * is checked on the server side through deviceTokens, which must become empty once the device
 * deregisters.
 */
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
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import zwee.ly.KeepnetTestBase;
import zwee.ly.dao.Angler;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class MyAccountTest extends KeepnetTestBase {

    /**
     * Tab index 4 is the account tab; idling lets the tab switch render before its views are
     * looked up.
     */
    public static void openAccount(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as Blue Fins, then as Red Herrings, as a team moving between logins would. */
    private MainActivity logInTwice() throws Exception {
        logIn("BLUE123");
        // Clearing loggedIn makes the next Login show the password form instead of skipping to
        // MainActivity.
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
        // Only the three Red Herrings anglers are listed, although Blue Fins logged in on this
        // device first.
        assertEquals(3, members.getCount());
        assertEquals("Alice Moss", ((Angler) members.getItem(0)).name);
        assertEquals("Carol Weir", ((Angler) members.getItem(2)).name);
    }

    @Test
    public void previousLoginLogsInAgainWithItsPassword() throws Exception {
        MainActivity main = logInTwice();
        // Waits until Red Herrings' device token reaches the server, so its removal can be checked
        // after the switch.
        waitFor(() -> !server.deviceTokens(1).isEmpty());
        openAccount(main);
        LinearLayout history = main.findViewById(R.id.history_list);
        // The current login is not listed; the single entry is the earlier Blue Fins login.
        assertEquals(1, history.getChildCount());
        assertEquals("Blue Fins – Lakeside Open", ((TextView) history.getChildAt(0)).getText().toString());

        history.getChildAt(0).performClick();
        Intent again = nextStarted(main);
        assertEquals(Login.class.getName(), again.getComponent().getClassName());
        // Choosing a previous login deregisters the current team's device token before Login is
        // started.
        assertTrue(server.deviceTokens(1).isEmpty());
        assertTrue(main.isFinishing());
        // The intent from the history click carries what Login needs to log in again without
        // typing.
        Intent next = nextStarted(Robolectric.buildActivity(Login.class, again).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Blue Fins", MyApplication.team);
    }

    /** Opens My Net and syncs, then waits until it lists the one fish of the team that the server has. */
    private static void syncOneFish(MainActivity main) throws Exception {
        // Tab 1 is My Net, which has the sync menu item and the fish list.
        MyApplication.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.sync);
        StickyListHeadersListView list = main.findViewById(R.id.list);
        // Exactly one listed fish means the sync pulled this team's own server fish and not the
        // other team's.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    private void addServerFish(int teamId, String guid, int anglerId) throws Exception {
        // Builds the fish JSON sent to the server with species 1 and size 50 fixed; only the GUID
        // and angler vary.
        server.addFishForTeam(teamId, "{\"GUID\": \"" + guid + "\", \"AnglerId\": " + anglerId
                + ", \"SpeciesId\": 1, \"Size\": 50, \"Date\": \"2026-12-17T10:00:00\"}");
    }

    @Test
    public void logOutDeregistersClearsLoginAndShowsLogin() throws Exception {
        // Each team's fish from other devices, older than Red Herrings' pull below.
        addServerFish(1, "red", 1);
        addServerFish(2, "blue", 4);
        // Waits over a second so the login and its pull come clearly after both fish were stored
        // on the server.
        Thread.sleep(1100);
        MainActivity main = logIn("RED123");
        waitFor(() -> !server.deviceTokens(1).isEmpty());
        syncOneFish(main);
        openAccount(main);
        main.findViewById(R.id.logout).performClick();
        Intent intent = nextStarted(main);

        assertTrue(server.deviceTokens(1).isEmpty());
        assertFalse(MyApplication.prefs.getBoolean("logged_in", true));
        // The null default would come back if the key were removed, so an empty string means the
        // token was overwritten.
        assertEquals("", MyApplication.prefs.getString("access_token", null));
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        // Built from the logout intent, Login stays open and shows the password field instead of
        // skipping ahead.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.password).isShown());

        // Blue Fins on the same device must then list only its own one fish, with nothing carried
        // over from Red Herrings.
        syncOneFish(logIn("BLUE123"));
    }
}
