/*
 * Tests what MyApplication restores when the app starts again: login state and team data from
 * prefs, rows committed to the Realm store, and migration of a store saved at schema version 6 to
 * version 8. restartApp clears the statics a new process would lack, then calls onCreate again on
 * the same application. The last test checks the overview's empty-state feedback panel and that
 * its retry reloads the list.
 */
package zwee.ly.keepnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.account.Login;
import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Fish;
import zwee.ly.database.History;

public class MyApplicationTest extends KeepnetTestBase {

    /** What a restart does: the statics are lost and the application starts again. */
    private static void restartApp() {
        // These resets leave only stored data, so anything asserted after onCreate must have been
        // read back from prefs or Realm.
        MyApplication.loggedIn = false;
        MyApplication.team = "";
        MyApplication.teamId = 0;
        MyApplication.accessToken = "";
        // Setting realm to null makes onCreate open the store again instead of reusing the open
        // instance.
        MyApplication.realm = null;
        ((MyApplication) app()).onCreate();
    }

    @Test
    public void teamLoggedInEarlierIsRemembered() throws Exception {
        logIn("RED123");
        restartApp();

        assertTrue(MyApplication.loggedIn);
        assertEquals("Red Herrings", MyApplication.team);
        assertEquals("Lakeside Open", MyApplication.competitionTitle);
        assertFalse(MyApplication.accessToken.isEmpty());
        // angler1 being Alice Moss shows that the angler names are restored as well.
        assertEquals("Alice Moss", MyApplication.angler1);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // No waitFor is used: a restored login makes Login start MainActivity during setup.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void committedRowsSurviveARestart() {
        MyApplication.realm.beginTransaction();
        History history = MyApplication.realm.createObject(History.class);
        history.realmSet$team("Blue Fins");
        history.realmSet$password("BLUE123");
        MyApplication.realm.commitTransaction();

        // The row is read back through the Realm that onCreate reopened.
        restartApp();

        History stored = MyApplication.realm.where(History.class).equalTo("team", "Blue Fins").findFirst();
        assertNotNull(stored);
        assertEquals("BLUE123", stored.password);
    }

    @Test
    public void storeSavedAtVersion6IsMigrated() throws Exception {
        // The existing store file is deleted so a store can be written from scratch at schema
        // version 6.
        File store = new File(app().getFilesDir(), "default.realm");
        assertTrue(store.delete());
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(6).build());
        old.beginTransaction();
        old.createObject(Fish.class).setGuid("old-fish");
        old.commitTransaction();
        // The file bytes are searched as text; a version 6 store has no Lodge model in them.
        assertFalse(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8).contains("\"Lodge\""));

        restartApp();

        String migrated = new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);
        // After the restart the file carries version 8 plus the Lodge and History models, and the
        // old fish row is kept.
        assertTrue(migrated.contains("\"version\":8"));
        assertTrue(migrated.contains("\"Lodge\""));
        assertTrue(migrated.contains("\"History\""));
        assertNotNull(MyApplication.realm.where(Fish.class).equalTo("guid", "old-fish").findFirst());
    }

    @Test
    public void emptyOverviewShowsFeedbackWhoseRetryReloads() throws Exception {
        MainActivity main = logIn("BLUE123");
        final View panel = main.findViewById(R.id.feedback_layout);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // The Blue Fins overview has no fish to list, so the feedback panel shows its empty
        // message.
        assertEquals("No fish yet", ((TextView) main.findViewById(R.id.feedback_title)).getText().toString());

        AddFishModel fish = new AddFishModel();
        fish.guid = "retry-fish";
        // Angler 4 is the angler used for Blue Fins' fish, as in MyAccountTest.
        fish.anglerId = 4;
        fish.speciesId = 1;
        fish.size = 40;
        Utils.addFishFromModel(fish);
        // Retry reloads the overview; with a fish now stored, the panel hides and the list fills.
        main.findViewById(R.id.feedback_retry).performClick();

        waitFor(() -> panel.getVisibility() == View.GONE);
        assertTrue(((ListView) main.findViewById(R.id.list)).getAdapter().getCount() > 0);
    }
}
