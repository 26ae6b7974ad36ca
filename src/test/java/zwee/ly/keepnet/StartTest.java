/*
 * Robolectric checks of the first screens: the launcher login activity shows its password field
 * and scan button, and logging in with a team password opens the main activity with its tab bar
 * and sets the team's name.
 */
package zwee.ly.keepnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.account.Login;

public class StartTest extends KeepnetTestBase {

    @Test
    public void launcherShowsPasswordFieldAndScanButton() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        assertTrue(login.findViewById(R.id.scan).isShown());
    }

    @Test
    public void mainActivityForLoggedInTeamHasFiveTabs() throws Exception {
        MainActivity main = logIn("RED123");
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertNotNull(tabs);
        // Five tabs are expected, and the one at index 3 must read Results.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Results", tabs.getTabAt(3).getText().toString());
        // The team name sits in a static field on the application class, and logging in has set
        // it.
        assertEquals("Red Herrings", MyApplication.team);
    }
}
