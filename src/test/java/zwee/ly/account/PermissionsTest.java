/*
 * Tests how missing runtime permissions are handled. MainActivity redirects to PermissionsActivity
 * when any of six permissions is missing; that screen requests all six and closes once they are
 * granted, and the add tab asks before starting AddCamera. It also checks that Login's
 * request-login-details control opens RequestLoginActivity and that Back closes it. Grants and
 * denials are set on the application shadow, and results are delivered by calling
 * onRequestPermissionsResult directly.
 */
package zwee.ly.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.record.AddCamera;

public class PermissionsTest extends KeepnetTestBase {

    @Test
    public void missingPermissionOpensScreenThatAsksForAllSixAndClosesOnceGranted() throws Exception {
        // The login runs before permissions are arranged; only the MainActivity intent it produces
        // is reused.
        Intent mainIntent = nextStarted(submitPassword("RED123"));
        grantAllPermissions();
        // Everything is granted except fine location, so exactly one missing permission has to
        // trigger the redirect.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // MainActivity starts the permissions screen during setup, so its intent is already
        // queued.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());

        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.permissions_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));

        // New int arrays hold 0, which is PERMISSION_GRANTED, so only the sixth result is a
        // denial.
        int[] results = new int[6];
        results[5] = PackageManager.PERMISSION_DENIED;
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertFalse(screen.isFinishing());
        // An empty result array, as Android delivers when a request is interrupted, also keeps the
        // screen open.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertFalse(screen.isFinishing());

        // The permissions are granted in the app state as well before the all-zero results arrive,
        // after which the screen finishes.
        grantAllPermissions();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[6]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addTabWithAPermissionMissingAsksFirstAndOpensTheCameraOnceGranted() throws Exception {
        MainActivity main = logIn("RED123");
        // CAMERA is denied only after logIn granted everything, so MainActivity's own check during
        // setup has already passed.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        MyApplication.tabLayout.getTabAt(2).select();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request appears as a started ACTION_REQUEST_PERMISSIONS intent; the null after it
        // shows AddCamera was not started before the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        grantAllPermissions();
        // Answering with all granted makes MainActivity start AddCamera itself, exactly once.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[6]);
        assertEquals(AddCamera.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void requestLoginDetailsOpensItsScreenAndBackClosesIt() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.request_login_details).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RequestLoginActivity.class.getName(), intent.getComponent().getClassName());

        RequestLoginActivity screen = Robolectric.buildActivity(RequestLoginActivity.class, intent).setup().get();
        assertTrue(screen.findViewById(R.id.request_login_message).isShown());
        // Back goes through the OnBackPressedDispatcher, which finishes the screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
