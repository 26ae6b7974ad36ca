/*
 * Shows the anglers of one team, chosen by the intent's "teamid" extra and titled with its "Team"
 * extra. onCreate sets up the toolbar and list, then refresh starts a background fetch;
 * pull-to-refresh and the feedback retry button both call refresh again. When the fetch finishes,
 * the task's onPostExecute parses the "anglers" array into Angler objects and binds them to the
 * list. If the list is empty, the server sent a "Message", or nothing could be read, it shows a
 * feedback screen with a retry button instead.
 */
package zwee.ly.results;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwee.ly.c2.android.OkHttp;
import zwee.ly.dao.Angler;
import zwee.ly.keepnet.BaseActivity;

public class AnglersListActivity extends BaseActivity {
    AnglerAdapter anglerAdapter;
    /**
     * Replaced with a fresh list on each refresh and again when a response is parsed, so the
     * adapter only ever shows the latest result.
     */
    ArrayList<Angler> anglersList;
    FetchTeamAnglers fetchTeamAnglersTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anglers_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Team"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // The first load starts as soon as the views exist, without waiting for a swipe.
        refresh();
    }


    public void initViews() {
        listview = (ListView) findViewById(R.id.list);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public void refresh() {
        // Clearing the adapter makes the next result build a new adapter around the new list,
        // instead of notifying one that holds an old list.
        anglerAdapter = null;
        anglersList = new ArrayList<>();
        showLoader("Fetching anglers", "Please wait...");
        fetchTeamAnglersTask = new FetchTeamAnglers();
        // Runs with no parameters, because doInBackground reads the team id from the intent
        // itself.
        fetchTeamAnglersTask.execute();
    }


    /**
     * Registered each time a feedback screen is shown, so its retry button repeats the same fetch
     * as a swipe.
     */
    public void setRefreshButton() {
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
            case android.R.id.home:
                finish();
                // Up navigation finishes with the same slide-out animation as the back button
                // below.
                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }

    private class FetchTeamAnglers extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // The team id defaults to 0 when the extra is missing, so the request is still
                // sent, as "teamid=0".
                String response = OkHttp.getDataWithToken("results/team?teamid=" + getIntent().getIntExtra("teamid",0));
                return new JSONObject(response);
            } catch (JSONException e) {
                Log.d("IOException", "Error: " + e.getMessage());
            } catch (IOException e) {
                Log.d("IOException", "Error: " + e.getMessage());
            }
            // Network and JSON failures both end here with null, which onPostExecute reports as
            // "No connection".
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // The loader and swipe spinner are stopped before any branch, so every outcome clears
            // them.
            hideLoader();
            refreshComplete();
            if (response != null) {
                if (response.has("anglers")) {
                    try {
                        anglersList = new ArrayList<>();

                        JSONArray anglersGiven = response.optJSONArray("anglers");
                        for (int i = 0, l = anglersGiven.length(); i < l; i++) {
                            JSONObject anglerJson = anglersGiven.optJSONObject(i);

                            Angler angler = new Angler();
                            // The opt getters never throw on a missing key: an absent "Id" or
                            // "CatchCount" becomes 0, "Name" becomes "", and "TotalSize" or
                            // "TotalPoints" becomes NaN.
                            angler.id = anglerJson.optInt("Id");
                            angler.name = anglerJson.optString("Name");
                            angler.total_count = anglerJson.optInt("CatchCount");
                            angler.total_weight = anglerJson.optDouble("TotalSize");
                            angler.total_points = anglerJson.optDouble("TotalPoints");

                            anglersList.add(angler);
                        }

                        // An "anglers" array that is present but empty shows the "No Anglers yet"
                        // screen rather than an empty list.
                        if (anglersList.size() > 0) {
                            listview.setVisibility(View.VISIBLE);
                            if(anglerAdapter == null) {
                                anglerAdapter = new AnglerAdapter(AnglersListActivity.this, anglersList, AnglersListActivity.this);
                                listview.setAdapter(anglerAdapter);
                            } else {
                                anglerAdapter.notifyDataSetChanged();
                                listview.setAdapter(anglerAdapter);
                            }
                            listview.setVisibility(View.VISIBLE);
                        } else {
                            showFeedbackWithButton(R.drawable.feedback_no_fish, "No Anglers yet", "This screen will display the team anglers.");
                            setRefreshButton();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (response.has("Message")) {
                    showFeedbackWithButton(R.drawable.feedback_error, "Oops", response.optString("Message"));
                    setRefreshButton();
                } else {
                    // Any other JSON object without either key falls through to a generic error
                    // message.
                    showFeedbackWithButton(R.drawable.feedback_error, "Oops", "Could not fetch competitions");
                    setRefreshButton();
                }

            } else {
                showFeedbackWithButton(R.drawable.feedback_connection, "No connection", "Could not fetch results. Please ensure you have a working internet connection.");
                setRefreshButton();
            }

        }
    }

}
