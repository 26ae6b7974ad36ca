package zwee.ly;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.concurrent.Callable;

import keepnet.server.CompetitionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.keepnet.pro.R;
import zwee.ly.account.Login;
import zwee.ly.keepnet.MainActivity;

/**
 * Starts the competition server stand-in for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KeepnetTestBase {

    protected CompetitionServer server;

    @Before
    public void startServer() throws Exception {
        server = new CompetitionServer(0);
        server.start();
        System.setProperty("keepnet.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantAllPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Runs the main looper, letting background tasks finish, until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * Types the password on the Login screen and submits it as the keyboard's Done key does.
     */
    protected static Login submitPassword(String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText field = login.findViewById(R.id.password);
        shadowOf(login).setCurrentFocus(field);
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return login;
    }

    /**
     * Waits for the activity to start another one and returns its intent.
     */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Logs in with the password through the Login screen and opens the MainActivity it starts.
     */
    protected MainActivity logIn(String password) throws Exception {
        grantAllPermissions();
        Intent main = nextStarted(submitPassword(password));
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
