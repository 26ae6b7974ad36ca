/*
 * Mirrors BaseActivity's helpers for a fragment, looking the loader and feedback views up inside
 * rootView and passing them to BaseActivity's static methods, so the two overlays stay exclusive
 * the same way. Each lookup waits for rootView, which a subclass must assign; until then every
 * loader and feedback call does nothing.
 */
package zwee.ly.keepnet;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

/**
 * Base of the tab fragments: the same helpers as BaseActivity, working inside rootView.
 */
public class BaseFragment extends Fragment {

    public View rootView;
    public ListView listview;
    public SwipeRefreshLayout swipeContainer;
    public Activity mActivity;

    public void Log(String msg) {
        android.util.Log.d(getClass().getSimpleName(), msg);
    }

    public void popToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void popAlert(Context context, String title, String msg) {
        // The dialog has a single Ok button that just dismisses it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("Ok", null).show();
    }

    public int getScreenWidth() {
        // Reads the resources' display metrics instead of the window manager that BaseActivity
        // uses.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public void showLoader() {
        showLoader("Loading", "Please wait...");
    }

    public void showLoader(String title, String msg) {
        if (rootView != null) BaseActivity.showLoader(rootView.findViewById(R.id.loader_layout), title, msg);
    }

    public void hideLoader() {
        // A null rootView is treated like a missing loader.
        View loader = rootView == null ? null : rootView.findViewById(R.id.loader_layout);
        if (loader != null) loader.setVisibility(View.GONE);
    }

    public void refreshComplete() {
        if (swipeContainer != null) swipeContainer.setRefreshing(false);
    }

    public void showFeedback(int drawable, String title, String msg) {
        // Passes false so the retry button is hidden; showFeedbackWithButton passes true.
        if (rootView != null) BaseActivity.showFeedback(rootView.findViewById(R.id.feedback_layout), drawable, title, msg, false);
    }

    public void showFeedbackWithButton(int drawable, String title, String msg) {
        if (rootView != null) BaseActivity.showFeedback(rootView.findViewById(R.id.feedback_layout), drawable, title, msg, true);
    }
}
