/*
 * Exercises the Login screen against the test's server: password entry by keyboard and by scanned
 * code, login data carried in a link or an intent extra, and the failure paths. A successful login
 * is judged by what it leaves behind: the MainActivity start intent, Login finishing, values in
 * MyApplication.prefs and rows in the Realm store, which count tallies. Each test relies on
 * KeepnetTestBase starting a fresh server and pointing the app at it. The expected titles, teams
 * and row counts are the ones that server returns for each password.
 */
package zwee.ly.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.database.Anglers;
import zwee.ly.database.History;
import zwee.ly.database.Lodge;
import zwee.ly.database.Spec;
import zwee.ly.database.Sponsors;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class LoginTest extends KeepnetTestBase {

    /** A login reply as a QR code or link carries it. */
    private static final String QR_JSON = "{\"AccessToken\":\"qr-token\",\"Team\":{\"Id\":7,\"Title\":\"Link Team\"},"
            + "\"Anglers\":[{\"Id\":70,\"Name\":\"Lee Link\"}],\"Sponsors\":[],"
            + "\"Competition\":{\"Id\":9,\"Title\":\"Link Cup\",\"Unit\":\"cm\",\"AllSpeciesLimitBonus\":\"0\","
            + "\"Species\":[{\"Id\":90,\"Title\":\"Roach\"}],\"Lodges\":[{\"Id\":91,\"Title\":\"Link Lodge\"}]}}";

    /**
     * Counts every stored row of one Realm model type in the application's shared Realm. The tests
     * use it to check how many species, lodges, sponsors or history rows a login wrote.
     */
    private static long count(Class<? extends io.realm.RealmObject> type) {
        return MyApplication.realm.where(type).findAll().size();
    }

    @Test
    public void passwordLoginStoresCompetitionAndOpensMainThenSkipsLogin() throws Exception {
        Login login = submitPassword("RED123");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Login finishes itself after starting MainActivity, so Back does not return to it.
        assertTrue(login.isFinishing());

        SharedPreferences prefs = MyApplication.prefs;
        assertTrue(prefs.getBoolean("logged_in", false));
        assertEquals("Lakeside Open", prefs.getString("competitionTitle", ""));
        assertEquals("Red Herrings", prefs.getString("team", ""));
        assertEquals(1, prefs.getInt("teamID", 0));
        assertEquals("cm", prefs.getString("unit", ""));
        // The token's value comes from the server, so only its presence is checked.
        assertFalse(prefs.getString("access_token", "").isEmpty());
        // The default of true means this passes only if false was actually stored; Lakeside Open
        // has no size bands.
        assertFalse(prefs.getBoolean("size_bands", true));
        // Anglers are filtered by teamId, the 1 stored for Red Herrings above, since other teams'
        // anglers can also sit in the store.
        assertEquals(3, MyApplication.realm.where(Anglers.class).equalTo("teamId", 1).findAll().size());
        assertEquals(3, count(Spec.class));
        assertEquals(2, count(Lodge.class));
        assertEquals(1, count(Sponsors.class));
        // The typed password is kept in History, which lets the account screen log in with it
        // again (see MyAccountTest).
        assertEquals("RED123", MyApplication.realm.where(History.class).equalTo("id", 1).findFirst().password);

        // A logged-in team with anglers goes straight past Login.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void sizeBandCompetitionLoginStoresBandsAndMedia() throws Exception {
        // BAY123 logs into a competition that has size bands, media type 2 and a single species.
        nextStarted(submitPassword("BAY123"));
        SharedPreferences prefs = MyApplication.prefs;
        assertTrue(prefs.getBoolean("size_bands", false));
        // Bands are stored flattened as name,value pairs, each ended by a colon; here there are
        // three bands.
        assertEquals("Small,1:Medium,3:Large,5:", prefs.getString("size_bands_content", ""));
        assertEquals(2, prefs.getInt("media_type", 0));
        // The default of true means this passes only if false was stored rather than the key being
        // missing.
        assertFalse(prefs.getBoolean("CompetitionOnline", true));
        assertEquals(1, count(Spec.class));
    }

    @Test
    public void wrongPasswordOrNoServerShowsMessageAndStaysOnLogin() throws Exception {
        // The server rejects NOPE, which is a different failure from having no server at all,
        // tested below.
        Login login = submitPassword("NOPE");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid password. Please check it and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No started activity and a visible options layout leave the form ready for another
        // attempt.
        assertEquals(View.VISIBLE, login.findViewById(R.id.options_layout).getVisibility());
        assertFalse(MyApplication.prefs.getBoolean("logged_in", false));

        // With the server stopped, the same valid password becomes a connection failure with its
        // own message.
        server.stop();
        // The reset makes waitFor see the new toast and not the one left by the first attempt.
        ShadowToast.reset();
        Login offline = submitPassword("RED123");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not login. Please make sure you have a working internet connection.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordShowsRequiredAndSendsNothing() {
        Login login = submitPassword("");
        // One idle is enough because the empty field is caught on the device: the field error is
        // set, no progress bar shows and no toast appears.
        ShadowLooper.idleMainLooper();
        EditText field = login.findViewById(R.id.password);
        assertEquals(login.getString(R.string.error_field_required), field.getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.options_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar_).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void scannedPasswordLogsIn() throws Exception {
        // Only CAMERA is granted, which is enough for the scan button to open the scanner layout.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.scan).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.scanner_layout).getVisibility());

        // Feeds the scanner callback a QR result whose text is the BLUE123 password; from there it
        // logs in as typed input does.
        login.handleResult(new Result("BLUE123", null, null, BarcodeFormat.QR_CODE));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("Blue Fins", MyApplication.prefs.getString("team", ""));
        // Scanned logins are recorded in History too, with their password.
        assertEquals("BLUE123", MyApplication.realm.where(History.class).equalTo("id", 2).findFirst().password);
    }

    @Test
    public void linkOrQrExtraLogsInOfflineAndBadJsonShowsInvalidData() throws Exception {
        // The server is stopped first, so link and extra logins must work from the carried JSON
        // alone.
        server.stop();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("keepnet://login?s=" + URLEncoder.encode(QR_JSON, "UTF-8")));
        Login byLink = Robolectric.buildActivity(Login.class, link).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(byLink).getComponent().getClassName());
        assertEquals("Link Cup", MyApplication.prefs.getString("competitionTitle", ""));
        assertEquals("qr-token", MyApplication.accessToken);
        assertEquals("Lee Link", MyApplication.realm.where(Anglers.class).equalTo("teamId", 7).findFirst().getName());
        assertEquals("Link Lodge", MyApplication.realm.where(Lodge.class).findFirst().getTitle());
        // Link logins leave no History row; the JSON carries a token but no password to replay.
        assertEquals(0, count(History.class));

        // Cleared so the next Login does not skip straight to MainActivity as already logged in.
        MyApplication.loggedIn = false;
        // The same JSON with a different competition title, passed as the qr_code extra,
        // overwrites the stored title.
        Intent extra = new Intent(app(), Login.class).putExtra("qr_code", QR_JSON.replace("Link Cup", "Extra Cup"));
        nextStarted(Robolectric.buildActivity(Login.class, extra).setup().get());
        assertEquals("Extra Cup", MyApplication.prefs.getString("competitionTitle", ""));

        MyApplication.loggedIn = false;
        Login badLink = Robolectric.buildActivity(Login.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("keepnet://login?s=notjson"))).setup().get();
        // The toast is read right after setup with no waitFor, so bad link data is rejected
        // synchronously.
        assertEquals("Invalid data.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(badLink).getNextStartedActivity());
        Login badExtra = Robolectric.buildActivity(Login.class,
                new Intent(app(), Login.class).putExtra("qr_code", "{oops")).setup().get();
        // A bad extra gets its own message, distinct from the one for a bad link.
        assertEquals("Invalid data in QR code.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(badExtra).getNextStartedActivity());
    }
}
