/*
 * Tests what MainActivity does on start and resume together with the server: pulling competition
 * changes into prefs and Realm, importing MyApplication.species, registering the device token, and
 * checking the app version. Each test logs in as Red Herrings first and builds MainActivity from
 * the intent Login started. Server-side changes go through the server's setters, and waitFor keeps
 * the looper running until the background results land.
 */
package zwee.ly.keepnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zwee.ly.KeepnetTestBase;
import zwee.ly.database.Lodge;
import zwee.ly.database.Spec;

public class MainActivityTest extends KeepnetTestBase {

    @Test
    public void competitionChangesOnServerReachStoreOnResume() throws Exception {
        grantAllPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                nextStarted(submitPassword("RED123"))).setup();
        // The changes are made after setup, so only the pause and resume below can bring them in.
        server.setCompetitionTitle(1, "Lakeside Winter Open");
        server.addSpecies(1, 9, "Trout", 1, 20, 4);
        server.deleteLodge(1, 2);
        main.pause().resume();

        waitFor(() -> "Lakeside Winter Open".equals(MyApplication.prefs.getString("competitionTitle", ""))
                && MyApplication.realm.where(Spec.class).equalTo("speciesId", 9).findFirst() != null
                && MyApplication.realm.where(Lodge.class).equalTo("id", 2).findFirst() == null);
        assertEquals("Lakeside Winter Open", MyApplication.competitionTitle);
        assertEquals("Trout", MyApplication.realm.where(Spec.class).equalTo("speciesId", 9).findFirst().title);
        // The three species stored at login plus Trout.
        assertEquals(4, MyApplication.realm.where(Spec.class).findAll().size());
        // With lodge 2 deleted, the one lodge left is North Lodge.
        assertEquals("North Lodge", MyApplication.realm.where(Lodge.class).findFirst().getTitle());
    }

    @Test
    public void speciesImportRunsOnceAndOneThatFailsLeavesTheStoreAsItWas() throws Exception {
        grantAllPermissions();
        Intent intent = nextStarted(submitPassword("RED123"));
        // The second entry is not an object, so the import stops after renaming the first.
        MyApplication.species = "[{\"Id\":1,\"Title\":\"Pike\"},5]";
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The title is still Carp, so the rename made before the failure was not kept.
        assertEquals("Carp", MyApplication.realm.where(Spec.class).equalTo("speciesId", 1).findFirst().title);

        MyApplication.species = "[{\"Id\":1,\"Title\":\"Pike\"}]";
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // A valid list still leaves Carp, showing the import does not run a second time.
        assertEquals("Carp", MyApplication.realm.where(Spec.class).equalTo("speciesId", 1).findFirst().title);
    }

    @Test
    public void deviceTokenReachesServerAndPrefs() throws Exception {
        // The instance token the device will register is read up front to compare with what the
        // server receives.
        final String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        logIn("RED123");
        waitFor(() -> server.deviceTokens(1).contains(token));
        assertEquals(token, MyApplication.prefs.getString("deviceToken", ""));
        assertEquals(token, MyApplication.deviceToken);
    }

    @Test
    public void newerServerVersionShowsUpdateRequiredAndEqualShowsNothing() throws Exception {
        final String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        server.setVersion(30); // the manifest's versionCode
        Intent intent = nextStarted(submitPassword("RED123"));
        grantAllPermissions();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The device registers after the version check on the tasks' one background thread.
        waitFor(() -> server.deviceTokens(1).contains(token));
        // One more idle lets any dialog posted by the version check show before asserting there is
        // none.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());

        // One above the versionCode counts as newer and must bring up the dialog.
        server.setVersion(31);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title is found by the AppCompat alert title id.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertNotNull(title);
        assertEquals("Update Required", title.getText().toString());
    }
}
