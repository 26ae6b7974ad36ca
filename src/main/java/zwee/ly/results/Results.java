/*
 * Shows a competition leaderboard with two tabs, teams and anglers, in one ListView. refresh
 * clears both lists and adapters, shows a loader and starts a background request to the
 * "results/leaderboard" endpoint. onPostExecute parses the reply into Team and Angler lists on the
 * UI thread, then toggle binds whichever list teamMode selects, or shows a "No fish yet" panel if
 * that list is empty. The tab click handlers flip teamMode and recolor the tabs. Swipe-to-refresh,
 * the feedback retry button and onResume (when a shared refresh flag is set) each rerun refresh.
 */
package zwee.ly.results;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwee.ly.c2.android.OkHttp;
import zwee.ly.dao.Angler;
import zwee.ly.dao.Team;
import zwee.ly.keepnet.BaseFragment;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class Results extends BaseFragment {
    RelativeLayout teams_layout,anglers_layout;
    TextView teams_textview,anglers_textview;
    FetchResults fetchResultsTask;

    TeamAdapter teamAdapter;
    AnglerAdapter anglerAdapter;
    ArrayList<Team> teamsList;
    ArrayList<Angler> anglersList;
    /**
     * Selects which list toggle binds; it starts true, so the teams tab is shown after the first
     * load.
     */
    Boolean teamMode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //this is the actual root view for the fragment
        rootView = inflater.inflate(R.layout.results, container, false);
        // initViews must run before refresh, since toggle, called later from the fetch result,
        // uses the list view and tab views looked up there.
        initViews();
        refresh();
        return rootView;
    }

    public void initViews(){
        listview = (ListView)rootView.findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout)rootView.findViewById(R.id.refresher);
        // A pull-down gesture reruns the whole refresh, discarding both lists and adapters rather
        // than merging new data.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        teams_layout = (RelativeLayout)rootView.findViewById(R.id.teams);
        anglers_layout = (RelativeLayout)rootView.findViewById(R.id.anglers);
        teams_textview = (TextView)rootView.findViewById(R.id.teams_textview);
        anglers_textview = (TextView)rootView.findViewById(R.id.anglers_textview);

        teams_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The mode is set before toggle so the right list is bound; then the active tab
                 // becomes white text on orange and the other light blue text on light grey.
                 teamMode = true;
                 toggle();
                 teams_textview.setTextColor(getResources().getColor(android.R.color.white));
                 teams_layout.setBackgroundColor(getResources().getColor(R.color.orange));
                 anglers_textview.setTextColor(getResources().getColor(R.color.very_light_blue));
                 anglers_layout.setBackgroundColor(getResources().getColor(R.color.grey_light));
            }
        });

        anglers_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the teams tab handler: anglers become active, and teams take the
                // inactive colors.
                teamMode = false;
                toggle();
                anglers_textview.setTextColor(getResources().getColor(android.R.color.white));
                anglers_layout.setBackgroundColor(getResources().getColor(R.color.orange));
                teams_textview.setTextColor(getResources().getColor(R.color.very_light_blue));
                teams_layout.setBackgroundColor(getResources().getColor(R.color.grey_light));
            }
        });
    }


    public void refresh(){
        // Nulling both adapters makes toggle build new ones over the new lists, since an existing
        // adapter still points at the list object it was constructed with.
        this.teamAdapter = null;
        this.anglerAdapter = null;
        // Empty lists mean a tab tap before the fetch completes shows the empty-state panel
        // instead of failing on null.
        this.teamsList = new ArrayList<>();
        this.anglersList = new ArrayList<>();
        showLoader("Fetching results", "Please wait...");
        fetchResultsTask = new FetchResults();
        fetchResultsTask.execute();
    }


    public void toggle(){
        // An adapter is created once per refresh and reused afterwards; it is set on the list view
        // again in both branches, so switching tabs swaps the visible adapter back.
        if(teamMode){

            if(teamsList.size()>0) {
                listview.setVisibility(View.VISIBLE);

                if(teamAdapter==null)
                {
                    teamAdapter = new TeamAdapter(getActivity(), teamsList, getActivity());
                    listview.setAdapter(teamAdapter);
                }
                else{
                    teamAdapter.notifyDataSetChanged();
                    listview.setAdapter(teamAdapter);
                }

                listview.setVisibility(View.VISIBLE);
            }
            else{
                  // An empty list shows the feedback panel, and its retry button is wired to
                  // refresh.
                  showFeedbackWithButton(R.drawable.feedback_no_fish, "No fish yet",
                            "This screen will display the current standings for the competition.");
                  setRefreshButton();
            }
        }else {
            if(anglersList.size()>0) {
                listview.setVisibility(View.VISIBLE);

                if(anglerAdapter==null)
                {
                    anglerAdapter = new AnglerAdapter(getActivity(), anglersList, getActivity());
                    listview.setAdapter(anglerAdapter);
                }
                else{
                   anglerAdapter.notifyDataSetChanged();
                   listview.setAdapter(anglerAdapter);
                }

                listview.setVisibility(View.VISIBLE);
            }
            else{
                showFeedbackWithButton(R.drawable.feedback_no_fish, "No fish yet",
                        "This screen will display the current standings for the competition.");
                setRefreshButton();
            }
        }
    }
    /**
     * Must follow each showFeedbackWithButton call so the panel's feedback_retry view reruns
     * refresh; the listener is replaced each time.
     */
    public void setRefreshButton(){
        View.OnClickListener activate =new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        };
        rootView.findViewById(R.id.feedback_retry).setOnClickListener(activate);
    }


    /**
     * The network call runs in doInBackground off the UI thread; onPostExecute runs on the UI
     * thread and is where fields and views are changed. A null result means the request or JSON
     * parsing failed.
     */
    private class FetchResults extends AsyncTask<String, Integer, JSONObject> {


        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // A reply that is not a JSON object throws JSONException, which, like an
                // IOException, is logged and turns into a null result.
                String response = OkHttp.getDataWithToken("results/leaderboard");
                JSONObject json = new JSONObject(response);
                return json;
            } catch (JSONException e) {
                Log.d("IOException", "Error: " + e.getMessage());
            }catch (IOException e) {
                Log.d("IOException", "Error: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The loader and refresh spinner are cleared first so that every outcome below ends
            // them.
            hideLoader();
            refreshComplete();
            if(json!=null){

                if(MyApplication.DEBUG)
                Log.d("RESULTS JSON", "" + json.toString());

                // Both arrays are required; otherwise a server "Message" is shown verbatim, or
                // failing that a generic error.
                if(json.has("teams") && json.has("anglers"))
                {
                    try {
                        teamsList = new ArrayList<Team>();
                        JSONArray teamsArray= json.optJSONArray("teams");
                        for(int i=0; i<teamsArray.length();i++){
                            JSONObject teamJSON = teamsArray.optJSONObject(i);
                            Team team = new Team();
                            // Each element must hold a "Team" object; if it is absent,
                            // optJSONObject returns null, the next call throws, and the catch
                            // below shows the generic error. Missing numbers default to 0 for ints
                            // and NaN for doubles.
                            team.id = teamJSON.optJSONObject("Team").optInt("Id");
                            team.name = teamJSON.optJSONObject("Team").optString("Title");
                            team.total_count = teamJSON.optJSONObject("Team").optInt("CatchCount");
                            team.total_weight = teamJSON.optJSONObject("Team").optDouble("TotalSize");
                            team.total_points = teamJSON.optJSONObject("Team").optDouble("TotalPoints");
                            teamsList.add(team);
                        }


                        anglersList = new ArrayList<Angler>();
                        JSONArray anglersArray= json.optJSONArray("anglers");
                        for(int i=0; i<anglersArray.length();i++){
                            JSONObject anglerJSON = anglersArray.optJSONObject(i);
                            Angler angler = new Angler();
                            // Same layout as teams, but read from each element's "Angler" object
                            // and its "Name" field.
                            angler.id = anglerJSON.optJSONObject("Angler").optInt("Id");
                            angler.name = anglerJSON.optJSONObject("Angler").optString("Name");
                            angler.total_count = anglerJSON.optJSONObject("Angler").optInt("CatchCount");
                            angler.total_weight = anglerJSON.optJSONObject("Angler").optDouble("TotalSize");
                            angler.total_points = anglerJSON.optJSONObject("Angler").optDouble("TotalPoints");
                            anglersList.add(angler);
                        }
                        // Called only after both lists are filled, so whichever tab is active
                        // shows fresh data.
                        toggle();

                        Log("VALIDATED " +json.optBoolean("validated"));
                        // optBoolean gives false when "validated" is missing, so the validation
                        // message shows unless the server sends true.
                        if(json.optBoolean("validated"))
                            rootView.findViewById(R.id.validation_message_layout).setVisibility(View.GONE);
                        else
                            rootView.findViewById(R.id.validation_message_layout).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while parsing either array lands here, even after the team
                        // list was partly filled.
                        showFeedbackWithButton(R.drawable.feedback_error, "Oops", "Could not fetch competitions");
                        setRefreshButton();
                    }
                }
                else if(json.has("Message")){
                    showFeedbackWithButton(R.drawable.feedback_error,"Oops",json.optString("Message"));
                    setRefreshButton();
                } else {
                    showFeedbackWithButton(R.drawable.feedback_error, "Oops", "Could not fetch competitions");
                    setRefreshButton();
                }

            }
            else {
                // A null result (network or parse failure) is reported as a connection problem.
                showFeedbackWithButton(R.drawable.feedback_connection, "No connection",
                        "Could not fetch results. Please ensure you have a working internet connection.");
                setRefreshButton();
            }

        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment becomes visible while already resumed, onResume is invoked by hand so
        // the title and any pending refresh are applied.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
           onResume();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // An instance that is not marked visible skips the title change and refresh.
        if (!getUserVisibleHint())
        {
            return;
        }
        ((MainActivity)getActivity()).setActionBarTitle("Results");

        // MyApplication.refreshResults is a static flag shared across the app; clearing it after
        // refresh makes each request trigger one reload.
        if(MyApplication.refreshResults) {
            refresh();
            MyApplication.refreshResults=false;
        }
    }


    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // mActivity is not declared here; it is set from the attaching activity.
        this.mActivity = mActivity;
    }
}
