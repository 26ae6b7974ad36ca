/*
 * Shows the screen that starts recording a catch. Tapping the record button first needs at least
 * one non-empty value among MyApplication's team and four angler fields. It then needs six runtime
 * permissions: camera, audio, read and write external storage, and coarse and fine location. When
 * all six are already held, the Add activity opens at once; otherwise askForPermissions asks for
 * them, and onRequestPermissionsResult opens Add only if every result comes back granted. The
 * action bar title is set to "Add" in onResume, but only while the fragment is the visible page.
 */
package zwee.ly.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import co.keepnet.pro.R;

import zwee.ly.keepnet.BaseFragment;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class AddFragment extends BaseFragment {
    //==============================================================================================
    // Declare
    //==============================================================================================
    private static final int MY_PERMISSIONS_REQUEST = 1;

    //==============================================================================================
    // On Create View
    //==============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to container, because the fragment manager adds the returned
        // view itself; initViews must run after this since it looks up the button inside rootView.
        this.rootView = inflater.inflate(R.layout.add_fragment, container, false);
        this.initViews();

        return this.rootView;
    }

    //==============================================================================================
    // Initialize Views
    //==============================================================================================
    public void initViews() {
        ImageView recordButton = this.rootView.findViewById(R.id.record_button);

        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The toast appears only when all five values are empty; a single filled angler,
                // for example, is enough to go on to the permission check.
                if (MyApplication.team.isEmpty() && MyApplication.angler1.isEmpty() && MyApplication.angler2.isEmpty() && MyApplication.angler3.isEmpty() && MyApplication.angler4.isEmpty()) {
                    popToast(getActivity(),"Please add a team first.");
                } else {
                    // Each permission is checked separately and all six must be granted; if even
                    // one is missing, askForPermissions requests the whole set again, including
                    // those already held.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        askForPermissions();
                    }
                }
            }
        });
    }

    //==============================================================================================
    // Ask For Permissions
    //==============================================================================================
    public void askForPermissions() {
        // Repeats the check so that a request is made only when something is missing, which lets
        // this method be called without prompting the user for nothing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Fragment.requestPermissions delivers the answer to this fragment's
            // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST, and the order of this array
            // fixes which grantResults index belongs to which permission.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST);
        }
    }

    //==============================================================================================
    // Get User Permission
    //==============================================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("PERMISSIONS", "");

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // Indices 0 to 5 follow the order of the array requested in askForPermissions, so
                // index 1 is RECORD_AUDIO and index 5 is ACCESS_FINE_LOCATION. A denial at any
                // index leaves the user on this screen with only a log line, and an empty result
                // array, which Android delivers when the request is interrupted, also takes the
                // denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED && grantResults[5] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION GRANTED", "");
                    openCamera();
                } else {

                    Log.d("PERMISSION GRANTED", "NOT");
                }
                return;
            }
        }
    }

    //==============================================================================================
    // OPEN CAMERA
    //==============================================================================================
    public void openCamera() {
        // Add receives "edit" as false on this path; this screen never starts it with true.
        Intent startIntent = new Intent(getActivity(), Add.class);
        startIntent.putExtra("edit", false);
        startActivity(startIntent);
        // Called right after startActivity so the slide-in from the right and the held outgoing
        // screen apply to this transition.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
    }

    //==============================================================================================
    // Set User Visible Hint
    //==============================================================================================
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-runs onResume only when the page is both visible and already resumed; a page that
        // becomes visible before it resumes gets its title from the normal onResume call instead.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    //==============================================================================================
    // On Resume
    //==============================================================================================
    @Override
    public void onResume() {
        super.onResume();
        // onResume can run for a page that is resumed but not shown, so the title change is
        // skipped then rather than replacing the title of the page on screen.
        if (!getUserVisibleHint()) {
            return;
        }

        ((MainActivity) getActivity()).setActionBarTitle("Add");
    }

    //==============================================================================================
    // Attach to Activity Events
    //==============================================================================================
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // Stores the attaching activity in the mActivity field inherited from BaseFragment.
        this.mActivity = mActivity;
    }
}
