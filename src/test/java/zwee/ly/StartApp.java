/*
 * Drives the app by hand and asserts nothing. It builds the Login activity and captures it. If the
 * keepnet.password property is non-empty, it types that password and fires the Done action, then
 * runs the main looper until Login starts another activity or 20 seconds pass. When that activity
 * is MainActivity, it builds it from the intent, lets it run about two more seconds and captures
 * it; otherwise it captures Login again. show draws each captured screen to a numbered PNG under
 * target and prints its visible texts through printTexts.
 */
package zwee.ly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import co.keepnet.pro.R;
import zwee.ly.account.Login;
import zwee.ly.keepnet.MainActivity;

/**
 * Not a test of a job: the host's part for ./start.sh. Starts the launcher activity (Login) against
 * the server set by -Dkeepnet.server and, given -Dkeepnet.password, types it and logs in as a user
 * would. Each screen reached is drawn to target/screen-N.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Counts the screens captured so far; show pre-increments it, so files are numbered from 1 and
     * screen-1.png is always the first Login capture.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        show(login);
        // An absent or empty property ends the run after the first capture, so only the Login
        // screen is drawn.
        String password = System.getProperty("keepnet.password", "");
        if (password.isEmpty()) return;

        EditText field = login.findViewById(R.id.password);
        // These are the same steps as KeepnetTestBase.submitPassword: focus the field, set the
        // text, then send the Done editor action.
        shadowOf(login).setCurrentFocus(field);
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Polls against a 20 s deadline instead of failing. Each pass idles the main looper so
        // posted login callbacks run, then sleeps 50 ms so background work can progress.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // getNextStartedActivity consumes the queued intent; null means the deadline passed with
        // nothing started.
        Intent next = shadowOf(login).getNextStartedActivity();
        // If nothing started, or something other than MainActivity did, Login is captured again to
        // show its state after the attempt.
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            show(login);
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // 40 rounds of idling plus a 50 ms sleep give MainActivity's posted and background work
        // about two seconds before the capture.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        show(main);
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // 720×1280 px is w360dp-h640dp at the 2× xhdpi density from @Config, so the window is
        // measured and laid out at the configured screen size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + (++screens) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            // An EditText prints its hint rather than its text, so empty fields still show their
            // label and a typed password is never printed.
            CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
