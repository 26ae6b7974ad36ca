/*
 * Builds a five-tab bar, keeps it in the static MyApplication.tabLayout, and swaps the page shown
 * in the fragment container when a tab is chosen. Tab positions come from the order of the
 * createTab calls, and loadFragment and toggleTab both switch on those positions. Position 2 is
 * not a page: choosing it checks six runtime permissions, asks for them if any is missing, and
 * launches an add activity instead of loading a fragment. Icons flip between "on" and "off"
 * drawables by building their resource names, and onResume reselects the last content tab.
 */
package zwee.ly.keepnet;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import co.keepnet.pro.R;

import zwee.ly.account.MyAccount;
import zwee.ly.mynet.MyNet;
import zwee.ly.overview.Overview;
import zwee.ly.record.Add;
import zwee.ly.record.AddCamera;
import zwee.ly.results.Results;

public class TabFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores its argument.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code that onRequestPermissionsResult checks to recognise the answer to this
     * fragment's request.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;
    /**
     * Position of the last content tab. Tab 2 never reaches the assignment, because its branch
     * returns first, so onResume always goes back to a real page.
     */
    private int last_tab_selected = 0;
    /**
     * The whole array is passed to requestPermissions at once, so all six are asked for together.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public TabFragment() {

    }

    /**
     * Always stores section number 1 in the arguments.
     */
    static TabFragment newInstance() {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View rootView = inflater.inflate(R.layout.tab_layout, null);

        // Kept in a static field so createTab, toggleTab and onResume can all reach the same
        // TabLayout.
        MyApplication.tabLayout = rootView.findViewById(R.id.tabs);
        MyApplication.tabLayout.setTabRippleColor(null);

        // The call order fixes positions 0 to 4. Only Overview starts with its "on" icon, which
        // matches the loadFragment(0) call below. "Add a Fish" gets drawable 0, so createTab
        // leaves its icon unset.
        createTab("Overview", R.layout.customtab, R.drawable.tab_overview_on);
        createTab("My Net", R.layout.customtab, R.drawable.tab_mynet_off);
        createTab("Add a Fish", R.layout.customtab2, 0);
        createTab("Results", R.layout.customtab, R.drawable.tab_results_off);
        createTab("My Account", R.layout.customtab, R.drawable.tab_account_off);

        MyApplication.tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Hides the keyboard of whatever view has focus before the page changes, so it
                // does not stay open over the new content.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

                // If any permission is missing, all six are requested together. The request is
                // asynchronous, and its answer arrives in onRequestPermissionsResult, which opens
                // the add screen once they are granted.
                if (tab.getPosition() == 2) {

                    for (String permission : permissions) {
                        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                            askForPermissions();
                            return;
                        }
                    }

                    showAddScreen();

                    return;
                }

                // Reached only for content tabs, so the add tab never updates last_tab_selected,
                // loads a fragment or changes its icon.
                last_tab_selected = tab.getPosition();

                loadFragment(tab.getPosition());

                toggleTab(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Turns the icon of the previous tab off. Because of this, when the add tab is
                // chosen the old page's icon turns off while its fragment stays on screen.
                toggleTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The listener is attached after the tabs are added, so the initial selection of the first
        // tab does not reach it; Overview is loaded here directly.
        loadFragment(0);

        return rootView;
    }

    /**
     * When the fragment has no activity yet, the tab gets only its text and no custom view.
     */
    private void createTab(String title, int layout, int drawable) {
        TabLayout.Tab tab = MyApplication.tabLayout.newTab();
        tab.setText(title);
        if(getActivity() != null) {
            final View customTab = getActivity().getLayoutInflater().inflate(layout, null);
            // Zero means no icon, which is how the middle tab is created.
            if (drawable != 0) {
                final View img = customTab.findViewById(R.id.icon);
                img.setBackgroundResource(drawable);
            }
            tab.setCustomView(customTab);
        }

        MyApplication.tabLayout.addTab(tab);
    }

    private void showAddScreen() {

        // AddCamera opens only when newAddFish is set and media_type is 1 or 2. Otherwise Add
        // opens with from_tabs, and hands the new fish over to AddCamera. Both slide in from the
        // bottom.
        if (MyApplication.newAddFish && (MyApplication.media_type == 1 || MyApplication.media_type == 2)) {
            startActivity(new Intent(getActivity(), AddCamera.class));

            // overridePendingTransition has to follow startActivity to apply to that launch.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.hold);
            }
        } else {
            Intent intent = new Intent(getActivity(), Add.class);
            intent.putExtra("from_tabs", true);
            startActivity(intent);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.hold);
            }
        }
    }

    /**
     * Checks again and requests the full array, not only the missing permissions. When the
     * fragment is detached, it does nothing.
     */
    private void askForPermissions() {

        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, MY_PERMISSIONS_REQUEST);
                break;
            }
        }
    }

    /**
     * Position 2, or any value outside 0 to 4, leaves fragment null, and the current page is kept.
     */
    private void loadFragment(int position) {

        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new Overview();
                break;
            case 1:
                fragment = new MyNet();
                break;
            case 3:
                fragment = new Results();
                break;
            case 4:
                fragment = new MyAccount();
                break;
        }

        FragmentManager fm = getFragmentManager();

        if (fm != null && fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes whatever fragment is in the container, so only one page is shown at
            // a time.
            ft.replace(R.id.fragment_container, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }

    /**
     * Builds the drawable name from the position and state. For example, position 3 with status
     * true gives "tab_results_on". Position 2 has no case, giving "tab__on" or "tab__off".
     * getIdentifier returns 0 when no such drawable exists, and setBackgroundResource(0) then
     * clears the icon.
     */
    private void toggleTab(TabLayout.Tab tab, boolean status) {
        final int position = tab.getPosition();
        String tab_name = "";

        switch (position) {
            case 0:
                tab_name = "overview";
                break;
            case 1:
                tab_name = "mynet";
                break;
            case 3:
                tab_name = "results";
                break;
            case 4:
                tab_name = "account";
                break;
        }

        String on_off = status ? "on" : "off";
        String resource = "tab_" + tab_name + "_" + on_off;

        int id = getResources().getIdentifier(resource, "drawable", getActivity().getPackageName());
        final View img = tab.getCustomView().findViewById(R.id.icon);
        img.setBackgroundResource(id);
    }

    /**
     * Selecting the tab that is already selected calls the empty onTabReselected, so nothing
     * reloads. After the add screen, tab 2 is the selected one, so this selection fires
     * onTabSelected and reloads the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication.tabLayout.getTabAt(last_tab_selected).select();
    }

    /**
     * A single denied permission shows the toast and stops. When every result is granted, the add
     * screen opens. An empty grantResults array skips the loop and also reaches showAddScreen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Keepnet requires permission to access your camera and storage in order to work", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            showAddScreen();
        }
    }
}
