/*
 * Shows one angler's catches in a list grouped under sticky species headers, loaded from the
 * results service. onCreate titles the toolbar from the "Angler" extra, wires pull-to-refresh and
 * starts a load. Every load, whether from onCreate, the swipe gesture or the retry button, goes
 * through refresh(), which shows a loader and runs a FetchAnglerFish task. The task fetches JSON
 * off the main thread using the "anglerid" extra. Back on the main thread it turns each "fish"
 * entry into a Fish, sorts them by species and hands the list to a FishAdapter, or else shows a
 * feedback panel whose retry button calls refresh() again.
 */
package zwee.ly.results;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import zwee.ly.c2.android.OkHttp;
import zwee.ly.dao.Fish;
import zwee.ly.keepnet.BaseActivity;

public class AnglerFishActivity extends BaseActivity {
    StickyListHeadersListView listview;
    FishAdapter fishAdapter;
    /**
     * Rebuilt on every successful response; the adapter keeps a reference to this same list rather
     * than a copy.
     */
    ArrayList<Fish> fishList;
    FetchAnglerFish fetchAnglerFishTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angler_fish);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Angler"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // Loads straight away so the screen fills without waiting for a swipe.
        refresh();
    }


    public void initViews() {
        listview = (StickyListHeadersListView) findViewById(R.id.list);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public void refresh() {
        // Clearing the adapter means the result handler builds a new FishAdapter for every load.
        fishAdapter = null;
        showLoader("Fetching Fish", "Please wait...");
        // An AsyncTask instance can run only once, so each refresh creates a new task.
        fetchAnglerFishTask = new FetchAnglerFish();
        fetchAnglerFishTask.execute();
    }


    public void setRefreshButton() {
        // The retry view belongs to the feedback panel, and each call replaces any listener set
        // earlier.
        findViewById(R.id.feedback_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
    }


    // Called when the user selects an option menu item to determine which
    // item was selected and what action to take.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemSelected = item.getItemId();
        switch (itemSelected) {
            // The toolbar's up arrow closes the screen with the same slide-out animation as the
            // back button.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onBackPressed() {
        // Replaces the default back handling so this screen slides out to the right while the one
        // beneath holds still.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }

    private class FetchAnglerFish extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Runs on a background thread. A missing "anglerid" extra requests angler 0.
                // Returning null tells onPostExecute that the request or the parse failed, which
                // leads to the no-connection panel.
                String response = OkHttp.getDataWithToken("results/angler?anglerid=" + getIntent().getIntExtra("anglerid",0));
                return new JSONObject(response);
            } catch (JSONException e) {
                Log("IOExceptionError: " + e.getMessage());
            } catch (IOException e) {
                Log("IOExceptionError: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Runs on the main thread. The loader and the swipe spinner are cleared before any
            // outcome is shown.
            hideLoader();
            refreshComplete();
            // Outcomes are checked in this order: a null response means no connection, a "fish"
            // key means data, then a server "Message", then a generic error.
            if (response != null) {
                if (response.has("fish")) {
                    // Any exception in this block abandons the whole list and shows the error
                    // feedback. That includes a "Date" that does not match the input pattern, or a
                    // fish without an "Angler" or "Species" object.
                    try {
                        fishList = new ArrayList<>();

                        // If "fish" is present but not an array, optJSONArray returns null and the
                        // length call throws, which lands in the catch below.
                        JSONArray fishGiven = response.optJSONArray("fish");
                        for (int i = 0, l = fishGiven.length(); i < l; i++) {
                            JSONObject thisFishJson = fishGiven.optJSONObject(i);
                            String date = thisFishJson.optString("Date");
                            // Uses the default time zone and locale. parse(String) only needs the
                            // start of the text to match, so trailing fractional seconds would be
                            // ignored rather than rejected.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date date_time = inputFormat.parse(date);
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
                            // Reformats to day, short month name and year in the default locale,
                            // so month 03 prints as its abbreviation, such as Mar in English.
                            String date_str = outputFormat.format(date_time.getTime());
                            Fish thisFish = new Fish();
                            thisFish.guid = thisFishJson.optString("GUID");
                            thisFish.angler_id = thisFishJson.optJSONObject("Angler").optInt("Id");
                            thisFish.angler = thisFishJson.optJSONObject("Angler").optString("Name");
                            // The raw server timestamp is kept next to the friendly form, and
                            // FishAdapter builds its row text from this raw value.
                            thisFish.date_time = thisFishJson.optString("Date");
                            thisFish.friendly_date = date_str;
                            // optDouble yields NaN when "Size" or "Points" is missing or not
                            // numeric.
                            thisFish.weight = thisFishJson.optDouble("Size");
                            thisFish.video = "";
                            thisFish.longitude = thisFishJson.optString("Longitude");
                            thisFish.latitude = thisFishJson.optString("Latitude");
                            thisFish.remote_video = thisFishJson.optString("Video");
                            thisFish.remote_photo = thisFishJson.optString("Photo");
                            thisFish.speciesId = thisFishJson.optJSONObject("Species").optInt("Id");
                            thisFish.species = thisFishJson.optJSONObject("Species").optString("Title");
                            thisFish.points = thisFishJson.optDouble("Points");
                            // optBoolean defaults to false, so a fish without "Bag" is shown as
                            // not bagged.
                            thisFish.inBag = thisFishJson.optBoolean("Bag");

                            fishList.add(thisFish);
                        }

                        // Case-insensitive comparison of p2 against p1 sorts species titles in
                        // descending order, so Tench comes before Bream. It also keeps each
                        // species contiguous, which the sticky list needs in order to show one
                        // header per species.
                        Collections.sort(fishList, new Comparator()
                        {
                            public int compare(Object o1, Object o2) {
                                Fish p1 = (Fish) o1;
                                Fish p2 = (Fish) o2;
                                return p2.species.compareToIgnoreCase(p1.species);
                            }
                        });

                        // An empty "fish" array is not an error; it shows the no-fish panel
                        // instead.
                        if (fishList.size() > 0) {
                            listview.setVisibility(View.VISIBLE);
                            if(fishAdapter == null) {
                                fishAdapter = new FishAdapter(AnglerFishActivity.this, fishList, AnglerFishActivity.this);
                                listview.setAdapter(fishAdapter);
                            } else {
                                fishAdapter.notifyDataSetChanged();
                                listview.setAdapter(fishAdapter);
                            }
                            listview.setVisibility(View.VISIBLE);
                        } else {
                            showFeedbackWithButton(R.drawable.feedback_no_fish, "No Fish yet", getIntent().getStringExtra("Angler") + " hasn't caught any fish yet.");
                            setRefreshButton();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showFeedbackWithButton(R.drawable.feedback_error, "Oops", "Could not fetch fish");
                        setRefreshButton();
                    }

                } else if (response.has("Message")) {
                    // Shows the server's own error text.
                    showFeedbackWithButton(R.drawable.feedback_error, "Oops", response.optString("Message"));
                    setRefreshButton();
                } else {
                    showFeedbackWithButton(R.drawable.feedback_error, "Oops", "Could not fetch fish");
                    setRefreshButton();
                }

            } else {
                // Reached only when doInBackground returned null.
                showFeedbackWithButton(R.drawable.feedback_connection, "No connection", "Could not fetch results. Please ensure you have a working internet connection.");
                setRefreshButton();
            }

        }
    }

}
