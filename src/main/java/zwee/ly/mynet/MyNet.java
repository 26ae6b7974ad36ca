/*
 * Shows the current team's catches, read from the Realm database into a list newest first, and
 * syncs them with a server. A row is pending when its synced value is neither "synced" nor
 * "incomplete". Online sync first asks the server through CheckIfSyncEnabled, then startSync
 * uploads pending rows one at a time through Sync, with syncNextItem chaining them and ending in a
 * FetchFish pull. Offline sync sends every pending row in one PushSync request and pulls on
 * success. FetchFish merges server rows into Realm by GUID, saves the pull time, then reloads the
 * list through refresh. fishList and positionToSync are shared between the UI thread and the
 * background work of these tasks, and a wake lock is held from the start of a sync until a pull
 * finishes, a failure stops the chain, or the fragment pauses.
 */
package zwee.ly.mynet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import zwee.ly.c2.android.OkHttp;
import zwee.ly.c2.android.Utils;
import zwee.ly.dao.Fish;
import zwee.ly.dao.ListingToPost;
import zwee.ly.keepnet.BaseFragment;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.overview.Overview;

/**
 * Relies on mActivity, rootView and swipeContainer, which it uses but does not declare, so they
 * come from BaseFragment; most callbacks check mActivity before touching the UI.
 */
public class MyNet extends BaseFragment {

    StickyListHeadersListView listview;
    /**
     * Created in refresh whenever the list is non-empty; the sync tasks and the upload progress
     * callback call notifyDataSetChanged on it after changing rows in fishList.
     */
    MyNetAdapter adapter;

    /**
     * Static, so the value is shared by every instance of this fragment. startSync sets it and
     * refresh clears it, and the swipe listener reads it to refuse a reload while an upload chain
     * is running.
     */
    public static Boolean isSyncing = false;
    /**
     * Plain copies of the Realm rows that refresh rebuilds as a new list each time; the sync tasks
     * address rows in it by index through positionToSync.
     */
    ArrayList<Fish> fishList;
    /**
     * Index into fishList of the row being uploaded. startSync sets it to the first pending row
     * and syncNextItem moves it forward. Before a row is removed from the list, the index is
     * decremented so the next step lands on the row that moves up.
     */
    int positionToSync = 0;
    /**
     * Captured in onCreateOptionsMenu; until then hideSyncMenu and showSyncMenu find it null and
     * do nothing.
     */
    Menu _menu;

    FetchFish pullTask;
    Sync syncTask;
    PushSync pushTask;
    CheckIfSyncEnabled checkIfSyncEnabledTask;


    File cacheDir;
    /**
     * Built by startOfflineModeSync on the UI thread and read by PushSync on its background
     * thread, so it must be filled before pushTask.execute.
     */
    JSONArray fish_to_sync_array;
    /**
     * Holds the single header view currently added to the list, so that removeFeedbackHeader can
     * take out that exact view.
     */
    View feedbackHeader;
    String videoPathToCompress = "";

    // Shows upload progress on the row currently being synced
    UploadProgress uploadProgress = new UploadProgress() {
        // The upload code may report progress from a background thread, so the change is posted to
        // the UI thread before the row and adapter are touched.
        @Override
        public void taskProgress(int progress) {
            Log("Upload progress " + progress);
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    // positionToSync is read when the runnable runs, not when progress was
                    // reported, so the value lands on whichever row is current at that moment.
                    fishList.get(positionToSync).upload_progress = progress;
                    adapter.notifyDataSetChanged();
                });
            }
        }
    };

    /**
     * initViews must run before refresh, because refresh sets the adapter on listview and uses
     * swipeContainer, both of which initViews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.mynet, container, false);

        // Without this flag onCreateOptionsMenu is not called, _menu stays null, and the sync menu
        // item never appears.
        setHasOptionsMenu(true);

        initViews();

        refresh();

        return rootView;
    }


    /**
     * Returns true as soon as any row is pending, meaning its status is neither synced nor
     * incomplete. For example, statuses synced, incomplete, new give true, and synced, incomplete
     * give false. The loop does not stop early. Any exception, such as a null fishList before the
     * first refresh, is swallowed, and the method then returns whatever r held, which is false if
     * no pending row was found yet.
     */
    public boolean areThereIncompleteQuicklyAddedItems() {
        boolean r = false;

        try {
            for (int i = 0; i < fishList.size(); i++) {

                if (!fishList.get(i).synced.equals("synced")) {
                    if (!fishList.get(i).synced.equals("incomplete")) {
                        r = true;
                    }
                }

            }
        } catch (Exception e) {
        }
        return r;
    }


    /**
     * Finds the list and the swipe-to-refresh container and connects the pull gesture to refresh.
     */
    public void initViews() {

        Log("MY TOKEN " + MyApplication.accessToken);
        listview = (StickyListHeadersListView) rootView.findViewById(R.id.list);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
        // While a sync chain runs, the gesture only stops the spinner. refresh would swap fishList
        // for a new list while positionToSync and the running task still index into the old rows.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isSyncing) {
                    refresh();
                } else {
                    swipeContainer.setRefreshing(false);
                }
            }
        });

    }


    /**
     * Reloads the list from the local Realm database only, with no network call. Rows for
     * MyApplication.teamId are copied, removed ones are skipped, and the rest are sorted newest
     * first. An empty result shows the "No fish yet" screen with a retry button.
     */
    public void refresh() {

        // Needs the activity for the adapter and the feedback views; before onAttach, refresh does
        // nothing.
        if (mActivity == null)
            return;

        // Any reload also ends the syncing state, including the reload that FetchFish schedules
        // after a pull, which puts the sync menu item back.
        isSyncing = false;
        showSyncMenu();
        // Dropping the old adapter makes the non-empty branch below build a fresh MyNetAdapter
        // over the new fishList.
        adapter = null;
        showLoader();

        fishList = new ArrayList<>();

        RealmResults<zwee.ly.database.Fish> results = MyApplication.realm.where(zwee.ly.database.Fish.class)
                .equalTo("teamId", MyApplication.teamId)
                .findAll();

        // Rows are added in reverse Realm order. Because Collections.sort is stable, two rows with
        // the same date_time keep this reversed order after sorting.
        for (int i = results.size() - 1; i >= 0; i--) {

            // Rows marked removed stay in Realm but are not shown.
            if (!results.get(i).getSynced().equals("removed")) {
                // The copy is a detached object, so the UI-only fields the sync code sets later,
                // such as isSyncing and upload_progress, are never written back to Realm.
                zwee.ly.dao.Fish sf = new zwee.ly.dao.Fish();
                sf.guid = results.get(i).getGuid();
                sf.angler_id = results.get(i).getAngler_id();
                sf.angler = results.get(i).getAngler();
                sf.weight = results.get(i).getWeight();
                sf.friendly_date = results.get(i).getFriendly_date();
                sf.date_time = results.get(i).getDate_time();
                sf.video = results.get(i).getVideo();
                sf.latitude = results.get(i).getLatitude();
                sf.longitude = results.get(i).getLongitude();
                sf.synced = results.get(i).getSynced();
                sf.remote_video = results.get(i).getRemote_video();
                sf.remote_photo = results.get(i).getRemote_photo();
                sf.speciesId = results.get(i).getSpeciesId();
                sf.species = results.get(i).getSpecies();
                sf.lodgeId = results.get(i).getLodgeId();
                sf.lodge = results.get(i).getLodge();
                sf.inBag = results.get(i).isInBag();
                sf.points = results.get(i).getPoints();
                sf.compressed = results.get(i).isCompressed();
                sf.band = results.get(i).getBand();

                fishList.add(sf);
            }
        }

        // Comparing p2 to p1 sorts in descending order. For date_time values in the
        // yyyy-MM-dd'T'HH:mm:ss form that FetchFish stores, text order matches time order, so a
        // row at T10:15:00 sorts above one at T09:40:00 on the same day.
        Collections.sort(fishList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Fish p1 = (Fish) o1;
                Fish p2 = (Fish) o2;
                return p2.date_time.compareToIgnoreCase(p1.date_time);
            }
        });


        refreshComplete();
        hideLoader();

        // The adapter is only set when there are rows; with none, the list keeps its old adapter
        // and the full-screen feedback is shown instead.
        if (fishList.size() > 0) {

            if (adapter == null) {
                adapter = new MyNetAdapter(mActivity, fishList, mActivity);
                listview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
            }
        } else {

            // A width above 600 picks the large empty-state drawable; otherwise the small one is
            // used.
            if (getScreenWidth() > 600) {
                showFeedbackWithButton(R.drawable.feedback_no_fish, "No fish yet", "This screen will display a list of every fish you have landed.");
            } else {
                showFeedbackWithButton(R.drawable.feedback_no_fish_small, "No fish yet", "This screen will display a list of every fish you have landed.");
            }
            // The feedback screen's retry button starts a sync rather than a plain reload.
            setRefreshButton();

        }
    }


    /**
     * Shows a one-line status row above the list, such as "Fetching fish updates." or the upload
     * line. The previous header is removed first, so at most one is shown at a time.
     */
    public void updateFeedbackHeader(String status) {
        removeFeedbackHeader();
        // getLayoutInflater needs the fragment to be added, so a detached fragment only loses its
        // old header here.
        if (!isAdded()) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        if (inflater != null) {
            feedbackHeader = inflater.inflate(R.layout.row_mynet_feedback, null, false);
            if (feedbackHeader != null) {
                TextView feedbackTextView = (TextView) feedbackHeader.findViewById(R.id.feedback);
                feedbackTextView.setText(status);
                // Below Lollipop the header is inflated but never added to the list;
                // removeFeedbackHeader still works because it removes by reference.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    listview.addHeaderView(feedbackHeader);
                }
            }
        }
    }


    /**
     * The reference is kept after removal, so later calls call removeHeaderView again for a view
     * that is no longer in the list.
     */
    public void removeFeedbackHeader() {
        if (feedbackHeader != null && listview != null) {
            listview.removeHeaderView(feedbackHeader);
        }
    }


    /**
     * Uploads pending rows one at a time, starting at the first; syncNextItem chains the rest and
     * ends with a pull. With nothing pending it only pulls. The wake lock is released when the
     * pull finishes, when a failure stops the chain, or on pause.
     */
    public void startSync() {

        // Setting isSyncing blocks the swipe-to-refresh reload until refresh clears the flag.
        isSyncing = true;
        hideSyncMenu();

        Boolean do_pull = true;

        // Scans for the first pending row; setting i to the size ends the loop at the first match.
        // For example, statuses synced, incomplete, new, edited give positionToSync 2 and no
        // immediate pull.
        positionToSync = 0;

        for (int i = 0; i < fishList.size(); i++) {

            if (!fishList.get(i).synced.equals("synced")) {
                if (!fishList.get(i).synced.equals("incomplete")) {
                    do_pull = false;
                    positionToSync = i;
                    i = fishList.size();
                }
            }
        }


        // The wake lock is taken in both branches. In the upload branch it stays held through the
        // whole chain, because syncNextItem's final pull does not take it again.
        if (!do_pull) {
            // Acquire wakelock
            acquireWakeLock();

            syncTask = new Sync();
            syncTask.execute();
        } else {

            // Acquire wakelock
            acquireWakeLock();

            // With nothing to upload, only the pull runs, and a loader is shown while it does.
            showLoader("Fetching Data", "Please wait");

            pullTask = new FetchFish();
            pullTask.execute();
        }

    }


    /**
     * The offline path: every pending row goes to the server in one request instead of one upload
     * per row. No media files and no status field are included.
     */
    public void startOfflineModeSync() {

        isSyncing = true;
        hideSyncMenu();


        // Each object holds the GUID, the angler, species and lodge ids, the size, the coordinates
        // and the date of one pending row. Rows that are synced or incomplete are left out.
        fish_to_sync_array = new JSONArray();
        for (int i = 0; i < fishList.size(); i++) {
            if (!fishList.get(i).synced.equals("synced")) {
                if (!fishList.get(i).synced.equals("incomplete")) {

                    try {
                        JSONObject object = new JSONObject();
                        object.put("GUID", fishList.get(i).guid);
                        object.put("AnglerId", fishList.get(i).angler_id);
                        object.put("SpeciesId", fishList.get(i).speciesId);
                        object.put("LodgeId", fishList.get(i).lodgeId);
                        object.put("Size", fishList.get(i).weight);
                        object.put("Latitude", fishList.get(i).latitude);
                        object.put("Longitude", fishList.get(i).longitude);
                        object.put("Date", fishList.get(i).date_time);
                        fish_to_sync_array.put(object);
                    } catch (JSONException e) {
                        Log("Push JSONException ex" + e.getMessage());
                    }
                }
            }

        }

        // With nothing pending, the offline path only pulls, as startSync does.
        if (fish_to_sync_array.length() == 0) {

            // Acquire wakelock
            ((MainActivity) mActivity).acquireWakeLock();

            showLoader("Fetching Data", "Please wait");

            pullTask = new FetchFish();
            pullTask.execute();


        } else {

            // The syncing flag is cleared and the menu is shown again before the push starts, so
            // the swipe gesture and the menu stay usable while PushSync runs.
            isSyncing = false;
            showSyncMenu();

            Log("JSON ARRAY TO SEND: " + fish_to_sync_array.toString());


            // Acquire wakelock
            acquireWakeLock();

            pushTask = new PushSync();
            pushTask.execute();

        }

    }


    /**
     * The wake lock belongs to MainActivity; with no activity attached, nothing is acquired.
     */
    private void acquireWakeLock() {
        if (mActivity != null) {
            ((MainActivity) mActivity).acquireWakeLock();
        }
    }

    /**
     * Every exception is swallowed, such as a null mActivity or an activity of another type, so
     * onPause and the task callbacks can call this without checking first.
     */
    private void releaseWakeLock() {

        try {
            ((MainActivity) mActivity).releaseWakeLock();
        } catch (Exception e) {
        }

    }

    /**
     * Decodes Base64 text to bytes and then to a Bitmap. On bad Base64 input the exception is
     * caught and null is returned. Bytes that BitmapFactory cannot decode also give null.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }


    <T> void alert(T x) {
        // String.valueOf turns a null argument into the text "null" instead of throwing.
        Toast.makeText(getContext(), String.valueOf(x), Toast.LENGTH_LONG).show();
    }


    /**
     * Moves positionToSync forward and starts Sync on the next pending row, calling itself to skip
     * synced and incomplete rows. For example, with rows new, synced, incomplete, edited and the
     * index at 0, the calls step to 1 and 2, skip both, and upload row 3; a later call sees 4,
     * which is not less than the size, and starts the pull.
     */
    public void syncNextItem() {

        positionToSync++;
        if (positionToSync < fishList.size()) {
            if (!fishList.get(positionToSync).synced.equals("synced")) {
                if (!fishList.get(positionToSync).synced.equals("incomplete")) {
                    syncTask = new Sync();
                    syncTask.execute();
                } else {
                    syncNextItem();
                }
            } else {
                syncNextItem();
            }
        } else {

            // The spinner marks the final pull. FetchFish.onPostExecute calls refreshComplete and
            // releases the wake lock that startSync took.
            swipeContainer.setRefreshing(true);
            pullTask = new FetchFish();
            pullTask.execute();

            hideLoader();

        }
    }


    /**
     * The retry button on the feedback screen picks the path from
     * MyApplication.competition_online. Online, it calls startSync directly, without the
     * CheckIfSyncEnabled request that the menu item makes first.
     */
    public void setRefreshButton() {
        rootView.findViewById(R.id.feedback_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.competition_online) {
                    startSync();
                } else {
                    startOfflineModeSync();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result reloads the list; cancelled or failed results leave it as it is.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }

    }


    /**
     * When the fragment becomes user-visible while already resumed, onResume is run again, so the
     * title and the refreshListings check are applied at that point too.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            onResume();
        }
    }


    /**
     * Sets the action bar title and reloads once if another screen raised
     * MyApplication.refreshListings.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mActivity != null) {
            ((MainActivity) mActivity).setActionBarTitle("My Net");
        }
        if (MyApplication.refreshListings) {
            // The flag is cleared after the reload, so refresh runs once per request.
            refresh();
            MyApplication.refreshListings = false;
        }

    }


    /**
     * Pausing releases the wake lock, but running tasks are not cancelled and their callbacks
     * still run.
     */
    @Override
    public void onPause() {
        releaseWakeLock();
        super.onPause();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is set here, and the mActivity checks in refresh and in the task callbacks
        // depend on it.
        mActivity = activity;
        cacheDir = mActivity.getCacheDir();

    }


    /**
     * Hidden while a sync is under way; does nothing until the options menu exists.
     */
    public void hideSyncMenu() {
        if (_menu != null) {
            MenuItem syncMenu = _menu.findItem(R.id.sync);
            if (syncMenu != null) {
                syncMenu.setVisible(false);
            }
        }
    }


    /**
     * Brings the sync item back after a sync ends or fails; does nothing until the options menu
     * exists.
     */
    public void showSyncMenu() {
        if (_menu != null) {
            MenuItem syncMenu = _menu.findItem(R.id.sync);
            if (syncMenu != null) {
                syncMenu.setVisible(true);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is stored before inflating, so the sync item is present by the time
        // hideSyncMenu or showSyncMenu looks for it.
        _menu = menu;
        inflater.inflate(R.menu.menu_sync, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Online, the sync item first asks the server whether syncing is enabled, and
        // CheckIfSyncEnabled starts the upload only if the server agrees. Offline, it pushes
        // pending rows straight away.
        if (item.getItemId() == R.id.sync) {
            if (MyApplication.competition_online) {
                checkIfSyncEnabledTask = new CheckIfSyncEnabled();
                checkIfSyncEnabledTask.execute();
            } else {
                startOfflineModeSync();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * True only if a file exists at the path. Sync uses it on the video field, which can hold an
     * image or a video path.
     */
    Boolean isVideoPresent(String path) {
        return new File(path).exists();
    }


    /**
     * Pulls the changes since MyApplication.last_sync_pull_update and merges them into Realm by
     * GUID. Server rows marked Deleted are removed from the current team, known rows are
     * overwritten and marked synced, and unknown rows are inserted. Afterwards the pull time is
     * saved and refresh is scheduled.
     */
    private class FetchFish extends AsyncTask<String, Integer, JSONObject> {

        // Show progress
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            updateFeedbackHeader("Fetching fish updates.");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // The stored time of the last pull is sent as LastUpdate, so the server is asked
                // only for changes since then.
                String x = OkHttp.getDataWithToken("fish/list?LastUpdate=" + MyApplication.last_sync_pull_update);
                JSONObject jsonObj = new JSONObject(x);
                return jsonObj;
            } catch (JSONException e) {
                Log.d("IOException", "" + e.getMessage());
                return null;
            } catch (IOException e) {
                Log.d("IOException", "" + e.getMessage());
                return null;
            }

        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // The wake lock is released first, whether the pull succeeded or not.
            releaseWakeLock();
            if (mActivity != null) {
                hideLoader();
                refreshComplete();
                removeFeedbackHeader();
            }


            if (result != null) {


                // A response without "list" is an error: its Message is shown if it has one,
                // otherwise a generic text.
                if (result.has("list")) {

                    try {

                        JSONArray list = result.optJSONArray("list");
                        int length = list.length();
                        for (int i = 0; i < length; i++) {

                            final JSONObject jsonObject = list.getJSONObject(i);

                            // This lookup matches the GUID in any team, while the delete below
                            // also filters by MyApplication.teamId.
                            RealmResults<zwee.ly.database.Fish> results = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                    .equalTo("guid", jsonObject.optString("GUID"))
                                    .findAll();
                            int total = results.size();

                            if (total > 0) {

                                // Deletes run in a synchronous transaction on this thread, so the
                                // row is gone before the next list entry is handled.
                                if (jsonObject.optBoolean("Deleted")) {

                                    RealmResults<zwee.ly.database.Fish> result2 = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                            .equalTo("teamId", MyApplication.teamId)
                                            .equalTo("guid", jsonObject.optString("GUID"))
                                            .findAll();

                                    // All changes to data must happen in a transaction
                                    MyApplication.realm.beginTransaction();

                                    // Delete all matches
                                    result2.deleteAllFromRealm();

                                    MyApplication.realm.commitTransaction();

                                } else {

                                    // Updates run asynchronously on a Realm background thread.
                                    // jsonObject is final so it can be used inside the
                                    // transaction, and the OnSuccess callback does nothing.
                                    MyApplication.realm.executeTransactionAsync(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            zwee.ly.database.Fish f = realm.where(zwee.ly.database.Fish.class)
                                                    .equalTo("guid", jsonObject.optString("GUID")).findFirst();

                                            f.setSynced("synced");
                                            f.setRemote_photo(jsonObject.optString("Photo"));
                                            f.setRemote_video(jsonObject.optString("Video"));
                                            f.setAngler_id(jsonObject.optJSONObject("Angler").optInt("Id"));
                                            f.setAngler(jsonObject.optJSONObject("Angler").optString("Name"));
                                            f.setWeight(jsonObject.optDouble("Size"));

                                            // Only a null video path is changed, to empty; a local
                                            // path that is already set is kept, so the file stays
                                            // linked to the row.
                                            if (f.getVideo() != null) {
                                                if (f.getVideo().isEmpty()) {
                                                    f.setVideo("");
                                                }
                                            } else {
                                                f.setVideo("");
                                            }

                                            f.setLongitude(jsonObject.optString("Longitude"));
                                            f.setLatitude(jsonObject.optString("Latitude"));
                                            f.setSpeciesId(jsonObject.optJSONObject("Species").optInt("Id"));
                                            f.setSpecies(jsonObject.optJSONObject("Species").optString("Title"));

                                            // Lodge is optional; when it is missing, the lodge
                                            // fields keep their stored values.
                                            JSONObject lodge = jsonObject.optJSONObject("Lodge");
                                            if (lodge != null) {
                                                f.setLodgeId(lodge.optInt("Id"));
                                                f.setLodge(lodge.optString("Title"));
                                            }

                                            f.setPoints(jsonObject.optDouble("Points"));
                                            f.setInBag(jsonObject.optBoolean("Bag"));
                                            f.setImage("");

                                        }
                                    }, new Realm.Transaction.OnSuccess() {
                                        @Override
                                        public void onSuccess() {
                                        }
                                    });
                                }

                            } else {

                                // A server row that is not stored locally is inserted unless it is
                                // marked Deleted; unknown deleted rows are ignored.
                                if (!jsonObject.optBoolean("Deleted")) {

                                    // The server's Date is parsed as yyyy-MM-dd'T'HH:mm:ss and
                                    // formatted again as dd MMM yyyy for friendly_date. A Date in
                                    // another form throws ParseException before the transaction
                                    // begins, and the catch below then stops the merge.
                                    String k = jsonObject.optString("Date");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date netDate = simpleDateFormat.parse(k);
                                    simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                                    String defaultDate = simpleDateFormat.format(netDate.getTime());

                                    Realm realm = MyApplication.realm;
                                    realm.beginTransaction();
                                    zwee.ly.database.Fish newFish = realm.createObject(zwee.ly.database.Fish.class);

                                    newFish.setGuid(jsonObject.optString("GUID"));
                                    newFish.setAngler_id(jsonObject.optJSONObject("Angler").optInt("Id"));
                                    newFish.setAngler(jsonObject.optJSONObject("Angler").optString("Name"));
                                    newFish.setDate_time(jsonObject.optString("Date"));
                                    newFish.setFriendly_date(defaultDate);
                                    newFish.setWeight(jsonObject.optDouble("Size"));
                                    newFish.setVideo("");
                                    newFish.setLongitude(jsonObject.optString("Longitude"));
                                    newFish.setLatitude(jsonObject.optString("Latitude"));
                                    newFish.setImage("");
                                    newFish.setSynced("synced");
                                    // teamId comes from the angler object, so refresh shows the
                                    // new row only when it matches MyApplication.teamId.
                                    newFish.setTeamId(jsonObject.optJSONObject("Angler").optInt("TeamId"));
                                    newFish.setRemote_video(jsonObject.optString("Video"));
                                    newFish.setRemote_photo(jsonObject.optString("Photo"));
                                    newFish.setSpeciesId(jsonObject.optJSONObject("Species").optInt("Id"));
                                    newFish.setSpecies(jsonObject.optJSONObject("Species").optString("Title"));

                                    JSONObject lodge = jsonObject.optJSONObject("Lodge");
                                    if (lodge != null) {
                                        newFish.setLodgeId(lodge.optInt("Id"));
                                        newFish.setLodge(lodge.optString("Title"));
                                    }

                                    newFish.setPoints(jsonObject.optDouble("Points"));
                                    newFish.setInBag(jsonObject.optBoolean("Bag"));
                                    realm.commitTransaction();


                                }
                            }

                        }

                        // Remember when the last pull happened
                        Calendar c = Calendar.getInstance();
                        // The pull time is taken from the device clock in the default time zone,
                        // and only after the whole list has merged. commit writes the preference
                        // synchronously under "last_sync_pull".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        MyApplication.last_sync_pull_update = sdf.format(c.getTime());
                        SharedPreferences.Editor editor = MyApplication.prefs.edit();
                        editor.putString("last_sync_pull", MyApplication.last_sync_pull_update);
                        editor.commit();

                        // Raises flags so that the overview and results screens reload their data.
                        MyApplication.refreshOverview = true;
                        MyApplication.refreshResults = true;

                        // Timer runs the task on its own thread after 300 ms. The Handler, created
                        // here on the UI thread, posts refresh back to that thread.
                        if (mActivity != null) {
                            final Handler handler = new Handler();
                            Timer timer = new Timer();
                            TimerTask task = new TimerTask() {

                                @Override
                                public void run() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refresh();
                                        }
                                    });
                                }
                            };
                            timer.schedule(task, 300);
                        }

                    } catch (Exception e) {
                        // Any failure stops the merge. Rows handled so far stay in Realm, but the
                        // pull time is not updated, so the next pull asks for the same changes
                        // again.
                        e.printStackTrace();
                    }
                } else {
                    if (result.has("Message")) {

                        if (mActivity != null) {
                            showSyncMenu();
                            showFeedbackWithButton(R.drawable.feedback_error, "Oops", result.optString("Message"));
                            setRefreshButton();
                        }

                    } else {
                        if (mActivity != null) {
                            showSyncMenu();
                            showFeedbackWithButton(R.drawable.feedback_error, "Oops", "Could not fetch your net");
                            setRefreshButton();
                        }

                    }
                }
            } else {

                // With no result, an empty list gets the full "No connection" screen, and a
                // non-empty list stays visible with a toast.
                if (mActivity != null) {
                    showSyncMenu();
                    if (fishList.size() == 0) {
                        showFeedbackWithButton(R.drawable.feedback_connection, "No connection", "Could not fetch your net. Please ensure you have a working internet connection.");
                        setRefreshButton();
                    } else {
                        if (mActivity != null) {
                            popToast(mActivity, "Please make sure you have a working internet connection");
                        }
                    }
                }
            }

        }
    }


    /**
     * Uploads the single row at positionToSync. A new row goes to fish/add with its media, an
     * edited row to fish/update, and a removed row to fish/delete. onPostExecute applies the
     * answer and either continues through syncNextItem or stops the chain.
     */
    private class Sync extends AsyncTask<String, Integer, JSONObject> {

        // Show progress
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // In size-band mode the header shows the band label from Overview.getBandFromSize
            // instead of the weight and unit.
            if (!MyApplication.isSizeBands) {
                updateFeedbackHeader("Uploading " + fishList.get(positionToSync).weight + MyApplication.unit + " of fish.");
            } else {
                updateFeedbackHeader("Uploading " + Overview.getBandFromSize(fishList.get(positionToSync).weight));
            }

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {

                // doInBackground runs off the UI thread, so marking the row as syncing is posted
                // to the UI thread.
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> {
                        fishList.get(positionToSync).isSyncing = true;
                        adapter.notifyDataSetChanged();
                    });
                }


                TimeZone tz = TimeZone.getDefault();
                // getOffset returns milliseconds including daylight saving at this moment;
                // dividing by 1000 and 60 gives minutes. For example, two hours ahead is 7,200,000
                // ms, which gives 120, and five hours behind gives -300.
                int utcOffset = tz.getOffset(new Date().getTime()) / 1000 / 60;

                String file = fishList.get(positionToSync).video;

                // Every status first needs the local file to exist; otherwise the row is marked
                // failed and a warning is returned.
                if (isVideoPresent(file)) {

                    String x = "";

                    // POSTListingmain receives only the path and the progress callback; the
                    // listing data is put on the shared MyApplication.listingToPost beforehand,
                    // and a new object is made for each request.
                    if (fishList.get(positionToSync).synced.equals("new")) {

                        // Add fish
                        MyApplication.listingToPost = new ListingToPost();
                        MyApplication.listingToPost.guid = fishList.get(positionToSync).guid;
                        MyApplication.listingToPost.anglerId = fishList.get(positionToSync).angler_id;
                        MyApplication.listingToPost.latitude = fishList.get(positionToSync).latitude;
                        MyApplication.listingToPost.longitude = fishList.get(positionToSync).longitude;
                        MyApplication.listingToPost.weight = fishList.get(positionToSync).weight;
                        MyApplication.listingToPost.date = fishList.get(positionToSync).date_time;
                        MyApplication.listingToPost.utcOffset = utcOffset;
                        MyApplication.listingToPost.lodgeId = fishList.get(positionToSync).lodgeId;


                        // The file is attached as video only when its MIME type contains "video";
                        // otherwise no video is sent.
                        if (Utils.getMimeType(fishList.get(positionToSync).video).contains("video")) {
                            MyApplication.listingToPost.video = new File(fishList.get(positionToSync).video);
                        } else {
                            MyApplication.listingToPost.video = null;
                        }

                        MyApplication.listingToPost.speciesId = fishList.get(positionToSync).speciesId;

                        File Bitmapfile = null;

                        if (MyApplication.listingToPost.video != null) {
                            // The limit is 1,000,000,000 bytes; a 1,200,000,000-byte video returns
                            // a Warning, and onPostExecute then shows a toast, leaves the row
                            // pending and moves on to the next one.
                            if (MyApplication.listingToPost.video.length() > 1000000000) {
                                return new JSONObject("{\"Warning\":\"" + fishList.get(positionToSync).angler + "'s video file exceeds the 1Gb file limit.\"}");
                            }
                        }


                        // Outside band mode, a file whose MIME type contains "image" is sent as
                        // the photo itself; any other file gets a thumbnail made from it as a
                        // video.
                        if (!MyApplication.isSizeBands) {

                            // Check mimetype
                            String mimeType = Utils.getMimeType(fishList.get(positionToSync).video);

                            if (mimeType.contains("image")) {
                                Bitmapfile = new File(fishList.get(positionToSync).video);
                            } else {

                                // Else it must be a video, create a thumbnail
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fishList.get(positionToSync).video, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

                                // With no activity there is no cache directory to write to, so no
                                // photo is attached.
                                if (mActivity == null) {
                                    Bitmapfile = null;
                                } else {

                                    Bitmapfile = new File(mActivity.getCacheDir(), fishList.get(positionToSync).guid + ".jpg");
                                    Bitmapfile.createNewFile();
                                    //write the bytes in file
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                    byte[] bitmapdata = bos.toByteArray();
                                    FileOutputStream fos = new FileOutputStream(Bitmapfile);
                                    fos.write(bitmapdata);
                                    fos.flush();
                                    fos.close();
                                }
                            }
                        } else {

                            // If this isn't a video
                            if (!Utils.getMimeType(fishList.get(positionToSync).video).contains("video")) {
                                Bitmapfile = new File(fishList.get(positionToSync).video);
                            } else {


                                // Else it must be a video, create a thumbnail
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fishList.get(positionToSync).video, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

                                if (mActivity == null) {
                                    Bitmapfile = null;
                                } else {

                                    Bitmapfile = new File(mActivity.getCacheDir(), fishList.get(positionToSync).guid + ".jpg");
                                    Bitmapfile.createNewFile();
                                    //write the bytes in file
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                    byte[] bitmapdata = bos.toByteArray();
                                    FileOutputStream fos = new FileOutputStream(Bitmapfile);
                                    fos.write(bitmapdata);
                                    fos.flush();
                                    fos.close();
                                }

                            }


                        }

                        // A photo is attached only when one was found or made, and the field
                        // otherwise keeps the new object's value.
                        if (Bitmapfile != null) {
                            MyApplication.listingToPost.photo = Bitmapfile;
                        }


                        // The server's answer text is returned as a JSON object below.
                        x = OkHttp.POSTListingmain("fish/add", uploadProgress);

                    } else if (fishList.get(positionToSync).synced.equals("edited")) {

                        // An update sends only the GUID, the angler, species and lodge ids and the
                        // weight; no media or location is sent.
                        MyApplication.listingToPost = new ListingToPost();
                        MyApplication.listingToPost.guid = fishList.get(positionToSync).guid;
                        MyApplication.listingToPost.anglerId = fishList.get(positionToSync).angler_id;
                        MyApplication.listingToPost.weight = fishList.get(positionToSync).weight;
                        MyApplication.listingToPost.speciesId = fishList.get(positionToSync).speciesId;
                        MyApplication.listingToPost.lodgeId = fishList.get(positionToSync).lodgeId;

                        x = OkHttp.POSTListingmain("fish/update", uploadProgress);

                    } else if (fishList.get(positionToSync).synced.equals("removed")) {

                        // A delete needs only the GUID.
                        MyApplication.listingToPost = new ListingToPost();
                        MyApplication.listingToPost.guid = fishList.get(positionToSync).guid;

                        x = OkHttp.POSTListingmain("fish/delete", uploadProgress);

                    }

                    // If the status matched none of new, edited or removed, x is still an empty
                    // string, and parsing it throws JSONException, which returns null.
                    JSONObject jsonObj = new JSONObject(x);
                    return jsonObj;
                }
                else {

                    // The file is missing: Realm marks the row failed through an async transaction
                    // posted to the UI thread. failed is neither synced nor incomplete, so the row
                    // stays pending for later syncs, while the copy in fishList keeps its old
                    // status.
                    final String guid = fishList.get(positionToSync).guid;
                    try {

                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    MyApplication.realm.executeTransactionAsync(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            zwee.ly.database.Fish a = realm.where(zwee.ly.database.Fish.class)
                                                    .equalTo("teamId", MyApplication.teamId)
                                                    .equalTo("guid", guid).findFirst();
                                            a.setSynced("failed");
                                        }
                                    });



                                }
                            });
                        }
                    }
                    catch(Exception e){
                        return new JSONObject("{\"Warning\":\" An error occurred during syncing.\"}");
                    }

                    // The warning names the row by weight, unit, species and angler; onPostExecute
                    // shows it and continues with the next row.
                    return new JSONObject("{\"Warning\":\" " + fishList.get(positionToSync).weight + MyApplication.unit + " " + fishList.get(positionToSync).species + " by " + fishList.get(positionToSync).angler + " is missing a file.\"}");
                }


            } catch (JSONException e) {
                // An unparseable answer returns null, which onPostExecute treats as a lost
                // connection and ends the chain.
                Log.d("JSONException2", e.getMessage());
                return null;
            } catch (IOException e) {
                Log.d("IOException2", "" + e.getMessage());
                // A broken-pipe write failure is reported as a "File too big" warning, which lets
                // the chain continue; any other I/O failure returns null and ends it.
                if ("sendto failed: EPIPE (Broken pipe)".equals(e.getMessage())) {
                    try {
                        return new JSONObject("{\"Warning\":\"File too big\"}");
                    } catch (JSONException e1) {
                        Log.d("JSONException3", e1.getMessage());
                        return null;
                    }
                } else {
                    return null;
                }
            }

        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // Every outcome first hides the loader.
            hideLoader();

            if (result != null) {

                Log.d("RESULT", result.toString());

                // && binds tighter than ||, so this is true when the answer has an Id, or when the
                // row is a removal and the answer has no Message. For example, an empty answer to
                // a delete counts as success, and an empty answer to an add does not.
                if (result.has("Id") || !result.has("Message") && fishList.get(positionToSync).synced.equals("removed")) {

                    // A confirmed delete removes the row from Realm in a synchronous transaction
                    // before it leaves fishList.
                    if (fishList.get(positionToSync).synced.equals("removed")) {

                        RealmResults<zwee.ly.database.Fish> result3 = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                .equalTo("teamId", MyApplication.teamId)
                                .equalTo("guid", fishList.get(positionToSync).guid)
                                .findAll();

                        // All changes to data must happen in a transaction
                        MyApplication.realm.beginTransaction();

                        // Delete all matches
                        result3.deleteAllFromRealm();

                        MyApplication.realm.commitTransaction();


                        // The row leaves both Realm and fishList only after the server confirmed
                        // the delete. The next row moves up into this index, which syncNextItem
                        // then steps to.
                        fishList.remove(positionToSync--);
                        adapter.notifyDataSetChanged();
                        syncNextItem();

                        // Flags the overview screen to reload, since a row is gone.
                        MyApplication.refreshOverview = true;

                        // Removing the last row switches to the "No fish left" screen with a retry
                        // button.
                        if (fishList.size() == 0) {
                            if (getScreenWidth() > 600) {
                                showFeedbackWithButton(R.drawable.feedback_fish, "No fish left", "This screen will display a list of every fish you have landed.");
                            } else {
                                showFeedbackWithButton(R.drawable.feedback_no_fish_small, "No fish left", "This screen will display a list of every fish you have landed.");
                            }
                            setRefreshButton();
                        }

                    } else {

                        // The Realm row takes the server's status, media links, species, points
                        // and bag flag. The chain continues only in OnSuccess, after the commit,
                        // so positionToSync does not change while the background transaction still
                        // reads it.
                        MyApplication.realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {

                                zwee.ly.database.Fish f = realm.where(zwee.ly.database.Fish.class)
                                        .equalTo("teamId", MyApplication.teamId)
                                        .equalTo("guid", fishList.get(positionToSync).guid)
                                        .findFirst();

                                f.setSynced("synced");
                                f.setRemote_photo(result.optString("Photo"));
                                f.setRemote_video(result.optString("Video"));
                                f.setSpeciesId(result.optJSONObject("Species").optInt("Id"));
                                f.setSpecies(result.optJSONObject("Species").optString("Title"));

                                f.setPoints(result.optDouble("Points"));
                                f.setInBag(result.optBoolean("Bag"));

                                // The lodge is applied only when the answer includes one.
                                JSONObject lodge = result.optJSONObject("Lodge");
                                if (lodge != null) {
                                    f.setLodgeId(lodge.optInt("Id"));
                                    f.setLodge(lodge.optString("Title"));
                                }

                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {

                                // Realm calls OnSuccess on the thread that started the
                                // transaction, here the UI thread, so the list copy and the
                                // adapter can be changed directly.
                                fishList.get(positionToSync).isSyncing = false;
                                fishList.get(positionToSync).synced = "synced";


                                fishList.get(positionToSync).speciesId = result.optJSONObject("Species").optInt("Id");
                                fishList.get(positionToSync).species = result.optJSONObject("Species").optString("Title");

                                JSONObject lodge = result.optJSONObject("Lodge");
                                if (lodge != null) {
                                    fishList.get(positionToSync).lodgeId = lodge.optInt("Id");
                                    fishList.get(positionToSync).lodge = lodge.optString("Title");
                                }


                                fishList.get(positionToSync).points = result.optDouble("Points");
                                fishList.get(positionToSync).inBag = result.optBoolean("Bag");

                                adapter.notifyDataSetChanged();
                                syncNextItem();
                            }
                        });
                    }


                } else {
                    // A removal the server rejects as "Invalid fish" is treated as already gone:
                    // the local row is deleted and the chain continues.
                    if (result.has("Message") && fishList.get(positionToSync).synced.equals("removed") && result.optString("Message").equals("Invalid fish")) {

                        RealmResults<zwee.ly.database.Fish> result3 = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                .equalTo("teamId", MyApplication.teamId)
                                .equalTo("guid", fishList.get(positionToSync).guid)
                                .findAll();

                        // All changes to data must happen in a transaction
                        MyApplication.realm.beginTransaction();

                        // Delete all matches
                        result3.deleteAllFromRealm();

                        MyApplication.realm.commitTransaction();

                        fishList.remove(positionToSync--);
                        adapter.notifyDataSetChanged();
                        syncNextItem();

                        MyApplication.refreshOverview = true;

                        if (fishList.size() == 0) {
                            if (getScreenWidth() > 600) {
                                showFeedbackWithButton(R.drawable.feedback_fish, "No fish left", "This screen will display a list of every fish you have landed.");
                            } else {
                                showFeedbackWithButton(R.drawable.feedback_no_fish_small, "No fish left", "This screen will display a list of every fish you have landed.");
                            }
                            setRefreshButton();
                        }

                    } else if (result.has("Warning")) {
                        if (mActivity != null) {
                            popToast(mActivity, result.optString("Warning"));
                        }
                        fishList.get(positionToSync).isSyncing = false;
                        adapter.notifyDataSetChanged();
                        syncNextItem();
                    } else {
                        if (result.has("Message")) {

                            // Outside removals, "Invalid fish" also deletes the local row and
                            // continues, so the server's view decides whether the row still
                            // exists.
                            if (result.optString("Message").equals("Invalid fish")) {

                                RealmResults<zwee.ly.database.Fish> result3 = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                        .equalTo("teamId", MyApplication.teamId)
                                        .equalTo("guid", fishList.get(positionToSync).guid)
                                        .findAll();

                                // All changes to data must happen in a transaction
                                MyApplication.realm.beginTransaction();

                                // Delete all matches
                                result3.deleteAllFromRealm();

                                MyApplication.realm.commitTransaction();

                                // The next row moves up into this index, which syncNextItem then steps to.
                                fishList.remove(positionToSync--);
                                adapter.notifyDataSetChanged();
                                syncNextItem();

                                MyApplication.refreshOverview = true;

                            } else {
                                // Any other server Message stops the chain: an alert is shown, the
                                // header is removed and the wake lock is released, with no pull
                                // afterwards.
                                if (mActivity != null) {
                                    popAlert(mActivity, "Syncing Failed!", result.optString("Message"));
                                }
                                fishList.get(positionToSync).isSyncing = false;
                                adapter.notifyDataSetChanged();
                                removeFeedbackHeader();
                                releaseWakeLock();
                            }
                        } else {
                            // An answer with neither Id, Warning nor Message stops the chain the
                            // same way, with a generic alert.
                            if (mActivity != null) {
                                popAlert(mActivity, "Syncing Failed!", "Your request failed.");
                            }
                            fishList.get(positionToSync).isSyncing = false;
                            adapter.notifyDataSetChanged();
                            removeFeedbackHeader();
                            releaseWakeLock();
                        }
                    }
                }
            } else {
                // No answer at all stops the chain and puts the sync menu back so that the user
                // can retry.
                showSyncMenu();
                if (mActivity != null) {
                    popAlert(mActivity, "Syncing Failed!", "Please make sure you have a working internet connection.");
                }
                fishList.get(positionToSync).isSyncing = false;
                adapter.notifyDataSetChanged();
                removeFeedbackHeader();
                releaseWakeLock();
            }

        }
    }


    /**
     * Sends the array from startOfflineModeSync to fish/sync in one request. An answer with "List"
     * starts a pull, and the sync menu is shown again on every outcome.
     */
    private class PushSync extends AsyncTask<String, Integer, JSONObject> {

        // Show progress
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateFeedbackHeader("Uploading fish");

        }


        @Override
        protected JSONObject doInBackground(String... params) {


            try {

                // The progress callback is the same one Sync uses, so progress is shown on the row
                // at the current positionToSync.
                String result = OkHttp.POSTListings("fish/sync", uploadProgress, fish_to_sync_array.toString());

                JSONObject jsonObj = new JSONObject(result);
                return jsonObj;


            } catch (JSONException e) {
                Log.d("JSONException2", e.getMessage());
                return null;
            } catch (IOException e) {
                Log.d("IOException2", "" + e.getMessage());
                // A broken-pipe write failure becomes a "File too big" warning; other I/O failures
                // give null.
                if ("sendto failed: EPIPE (Broken pipe)".equals(e.getMessage())) {
                    try {
                        return new JSONObject("{\"Warning\":\"File too big\"}");
                    } catch (JSONException e1) {
                        Log.d("JSONException3", e1.getMessage());
                        return null;
                    }
                } else {
                    return null;
                }
            }

        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            hideLoader();

            if (result != null) {

                Log.d("Push sync RESULT", result.toString());

                // Success is signalled by the "List" key; the merge is left to FetchFish, which
                // pulls from the server afterwards.
                if (result.has("List")) {

                    swipeContainer.setRefreshing(true);
                    pullTask = new FetchFish();
                    pullTask.execute();

                    hideLoader();

                } else {
                    // A warning shows a toast and calls syncNextItem, which steps from the current
                    // positionToSync and may start per-row Sync uploads or the final pull.
                    if (result.has("Warning")) {


                        if (mActivity != null) {
                            popToast(mActivity, result.optString("Warning"));
                        }
                        adapter.notifyDataSetChanged();
                        syncNextItem();
                    } else {
                        // A Message or an answer with no known key ends the push with an alert and
                        // releases the wake lock; pending rows keep their status for the next try.
                        if (result.has("Message")) {

                            if (mActivity != null) {
                                popAlert(mActivity, "Syncing Failed!", result.optString("Message"));
                            }
                            adapter.notifyDataSetChanged();
                            removeFeedbackHeader();
                            releaseWakeLock();
                        } else {
                            if (mActivity != null) {
                                popAlert(mActivity, "Syncing Failed!", "Your request failed.");
                            }
                            adapter.notifyDataSetChanged();
                            removeFeedbackHeader();
                            releaseWakeLock();
                        }
                    }
                }
            } else {
                // No answer means the request or parsing failed; nothing is changed locally and
                // the rows stay pending.
                if (mActivity != null) {
                    popAlert(mActivity, "Syncing Failed!", "Please make sure you have a working internet connection.");
                }
                adapter.notifyDataSetChanged();
                removeFeedbackHeader();
                releaseWakeLock();
            }


            // Runs for every outcome, including success, so the menu item is back while the
            // follow-up pull runs.
            showSyncMenu();
        }
    }



    /**
     * Asks the server through fish/syncing whether uploading is allowed. An answer with a Message
     * means it is refused and the message is shown; any other parsed answer starts startSync.
     */
    private class CheckIfSyncEnabled extends AsyncTask<String, Integer, JSONObject> {

        // Show progress
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With no rows there is no list to hold a header, so a full loader is shown instead.
            if (fishList.size() == 0) {
                showLoader("Preparing", "Please wait...");
            } else {
                updateFeedbackHeader("Preparing...");
            }


        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // The answer text is parsed as JSON; a parse or I/O failure gives null, which is
                // reported as a connection problem.
                String x = OkHttp.getDataWithToken("fish/syncing");
                JSONObject jsonObj = new JSONObject(x);
                return jsonObj;
            } catch (JSONException e) {
                Log.d("IOException", "" + e.getMessage());
                return null;
            } catch (IOException e) {
                Log.d("IOException", "" + e.getMessage());
                return null;
            }

        }

        @Override
        protected void onPostExecute(final JSONObject result) {

            // If the activity is gone, the answer is dropped, and no sync starts.
            if (mActivity == null) {
                return;
            }

            hideLoader();
            refreshComplete();
            // The header is removed only when it could have been added, which onPreExecute does
            // only for a non-empty list.
            if (fishList.size() > 0) {
                removeFeedbackHeader();
            }

            // The menu is shown before any branch; startSync hides it again if the upload goes
            // ahead.
            showSyncMenu();
            Log("CHECK SYNC ENABLED RESULT: " + result);

            if (result != null) {
                if (result.has("Message")) {

                    // A refusal appears as an alert over a non-empty list, or as the full feedback
                    // screen with a retry button when the list is empty.
                    if (fishList.size() > 0) {
                        if (mActivity != null) {
                            popAlert(mActivity, "Sorry", result.optString("Message"));
                        }
                    } else {
                        showFeedbackWithButton(R.drawable.feedback_error, "Sorry", result.optString("Message"));
                        setRefreshButton();
                    }

                } else {
                    startSync();
                }
            } else {
                // A non-empty list stays visible with a connection toast; an empty one gets the
                // "Uh oh" feedback screen with a retry button.
                if (fishList.size() > 0) {
                    if (mActivity != null) {
                        popToast(mActivity, "Please make sure you have a working internet connection");
                    }
                } else {
                    showFeedbackWithButton(R.drawable.feedback_error, "Uh oh", "Please make sure you have a working internet connection");
                    setRefreshButton();
                }
            }
        }
    }


}
