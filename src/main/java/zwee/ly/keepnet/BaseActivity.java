/*
 * Gives each screen shared helpers for debug logging, short toasts, the screen width and two
 * overlays found by id: the loader and the feedback panel. The two static methods keep those
 * overlays exclusive in a window, and BaseFragment reuses them for its root view. The list,
 * refresh and empty-state fields start null, and every helper that uses them does nothing while
 * they stay null.
 */
package zwee.ly.keepnet;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import co.keepnet.pro.R;

/**
 * Base of the app's screens: logging, toasts, the loader and the feedback panel that the screens'
 * layouts include (layout/loader and layout/feedback).
 */
public class BaseActivity extends AppCompatActivity {

    public ListView listview;
    public SwipeRefreshLayout swipeContainer;
    public FirebaseAnalytics mFirebaseAnalytics;
    public View no_listings_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public void Log(String msg) {
        // Tags each entry with the runtime class, so a subclass such as Add logs under its own
        // name.
        android.util.Log.d(getClass().getSimpleName(), msg);
    }

    public void popToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public void showLoader() {
        showLoader("Loading", "Please wait...");
    }

    public void showLoader(String title, String msg) {
        // Looks the loader up in the current content, so it must run after setContentView; without
        // a loader_layout nothing happens.
        showLoader(findViewById(R.id.loader_layout), title, msg);
    }

    public void hideLoader() {
        View loader = findViewById(R.id.loader_layout);
        if (loader != null) loader.setVisibility(View.GONE);
    }

    public void refreshComplete() {
        // A screen that never set swipeContainer can still call this safely as a no-op.
        if (swipeContainer != null) swipeContainer.setRefreshing(false);
    }

    public void showFeedback(int drawable, String title, String msg) {
        showFeedback(findViewById(R.id.feedback_layout), drawable, title, msg, false);
    }

    public void showFeedbackWithButton(int drawable, String title, String msg) {
        showFeedback(findViewById(R.id.feedback_layout), drawable, title, msg, true);
    }

    public void noListingsFound(String msg) {
        if (no_listings_found == null) return;
        // Only a TextView takes the message; any other view is just made visible.
        if (no_listings_found instanceof TextView) ((TextView) no_listings_found).setText(msg);
        no_listings_found.setVisibility(View.VISIBLE);
    }

    public void hideNoListingsFound() {
        if (no_listings_found != null) no_listings_found.setVisibility(View.GONE);
    }

    /**
     * A new load replaces the feedback panel of the last one.
     */
    static void showLoader(View loader, String title, String msg) {
        if (loader == null) return;
        // Searched from the root view, so the panel is found even outside the loader's own parent.
        View panel = loader.getRootView().findViewById(R.id.feedback_layout);
        if (panel != null) panel.setVisibility(View.GONE);
        ((TextView) loader.findViewById(R.id.loader_title)).setText(title);
        ((TextView) loader.findViewById(R.id.loader_message)).setText(msg);
        // Shown last: if loader_title or loader_message were missing, the lines above would have
        // thrown first and left it hidden.
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * The feedback panel ends the load that the loader shows.
     */
    static void showFeedback(View panel, int drawable, String title, String msg, boolean withButton) {
        if (panel == null) return;
        View loader = panel.getRootView().findViewById(R.id.loader_layout);
        // Hides the loader in the same window, so the message replaces the spinner when the load
        // ends.
        if (loader != null) loader.setVisibility(View.GONE);
        ((ImageView) panel.findViewById(R.id.feedback_image)).setImageResource(drawable);
        ((TextView) panel.findViewById(R.id.feedback_title)).setText(title);
        ((TextView) panel.findViewById(R.id.feedback_message)).setText(msg);
        // The plain variant passes false and so hides a retry button left visible by an earlier
        // call.
        panel.findViewById(R.id.feedback_retry).setVisibility(withButton ? View.VISIBLE : View.GONE);
        panel.setVisibility(View.VISIBLE);
    }
}
