/*
 * Shows the current team's stored fish grouped into one summary row per day. refresh queries the
 * Realm database for the team's fish, narrowed to the angler saved under "angler_title" unless
 * that value is "ALL" or empty. It adds up the overall count and weight and builds one FishByDate
 * per distinct friendly date. These feed a FishbyDateAdapter under a header row carrying the
 * totals; when nothing matches, a feedback message shows instead. refresh runs on creation, on
 * swipe, after the filter screen returns RESULT_OK, and from onResume while visible if
 * MyApplication.refreshListings is set.
 */
package zwee.ly.listings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;

import zwee.ly.dao.FishByDate;
import zwee.ly.database.Fish;
import zwee.ly.keepnet.BaseFragment;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class List extends BaseFragment
{
    /**
     * One summary per distinct friendly date, in the order each date first appears in the query
     * results.
     */
    private java.util.List<FishByDate> fishList;
    /**
     * Dates already summarized in this refresh; it grows in step with fishList and stops a date
     * from being added twice.
     */
    private java.util.List<String> checkedDate;
    FishbyDateAdapter adapter;
    View headerView;
    /**
     * Totals over every matched fish, shown in the header; both are reset at the start of each
     * refresh.
     */
    int total_fish_count;
    double total_weight_size;
    /**
     * Null until onCreateOptionsMenu runs, so showFilter and hideFilter check it before use.
     */
    MenuItem filter_item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Without this flag, onCreateOptionsMenu is never called and the filter item is never
        // created.
        setHasOptionsMenu(true);
        initViews();
        refresh();
        return rootView;
    }

    public void initViews()
    {
        listview = (ListView) rootView.findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public void refresh()
    {
        // Clearing the adapter makes the check further down build a fresh adapter over the new
        // fishList on every refresh.
        adapter = null;
        // The old header is removed first so that repeated refreshes don't stack several header
        // rows.
        if (headerView != null)
        {
            listview.removeHeaderView(headerView);
        }
        total_fish_count = 0;
        total_weight_size = 0;
        showLoader();
        fishList = new ArrayList<FishByDate>();
        checkedDate = new ArrayList<String>();
        RealmResults<Fish> fish;
        String angler = MyApplication.prefs.getString("angler_title", "");
        // Both "ALL" and an empty preference mean no angler filter; every query below branches the
        // same way.
        if (angler.equals("ALL") || angler.isEmpty()) {
            fish = MyApplication.realm.where(Fish.class).equalTo("teamId", MyApplication.teamId).findAll();
        } else {
            fish = MyApplication.realm.where(Fish.class).equalTo("teamId", MyApplication.teamId).equalTo("angler", angler).findAll();
        }

        total_fish_count = fish.size();
        for (int i = 0; i < total_fish_count; i++)
        {
            total_weight_size = total_weight_size + fish.get(i).getWeight();
            String date = fish.get(i).getFriendly_date();
            String date_time = fish.get(i).getDate_time();
            // The first fish seen for a date starts a second query for all of that date's fish.
            // For example, outer dates A, A, B give two entries: A with count 2 and B with count
            // 1. date_time is taken from that first fish.
            if (!checkedDate.contains(date))
            {
                RealmResults<Fish> rfish;
                // The per-date query repeats the team and angler filter, so its count and weight
                // cover the same fish as the outer result.
                if (angler.equals("ALL") || angler.isEmpty()) {
                    rfish = MyApplication.realm.where(Fish.class).equalTo("teamId", MyApplication.teamId).equalTo("friendly_date", date).findAll();
                } else {
                    rfish = MyApplication.realm.where(Fish.class).equalTo("teamId", MyApplication.teamId).equalTo("angler", angler).equalTo("friendly_date", date).findAll();
                }
                int count = rfish.size();
                double total_weight = 0;
                for (int j = 0; j < count; j++)
                {
                    total_weight = total_weight + rfish.get(j).getWeight();
                }
                FishByDate fishByDate = new FishByDate();
                fishByDate.fish_count = count;
                fishByDate.total_weight = total_weight;
                fishByDate.friendly_date = date;
                fishByDate.date_time = date_time;
                fishList.add(fishByDate);
                checkedDate.add(date);
            }
        }
        hideLoader();
        // The header and list are only set up when at least one day was found.
        if (fishList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.listings_header, null, false);
            TextView totalFish = (TextView) headerView.findViewById(R.id.total_fish);
            TextView totalLength = (TextView) headerView.findViewById(R.id.total_length);
            totalFish.setText(total_fish_count + " fish");
            // Concatenating with "" prints the double in Java's default form; a total of 12.5
            // shows as "12.5".
            totalLength.setText("" + total_weight_size);
            listview.addHeaderView(headerView);
            listview.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new FishbyDateAdapter(getActivity(), fishList, getActivity());
                listview.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
            }
        }
        else
        {
            // When a specific angler is selected, the message names that angler.
            if (!angler.equals("ALL") && !angler.isEmpty()) {
                showFeedback(R.drawable.fish, "NO FISH!", angler + " hasn't caught any fish yet.");
            }else
                showFeedback(R.drawable.fish, "NO FISH!", "You will see a daily summary when you have added some fish");
        }
        refreshComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible while already resumed, onResume is re-run so the title,
        // filter item and pending refresh are applied; this pairs with the early return in
        // onResume.
        if (isVisibleToUser && isResumed())
        {
            onResume();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // While not visible to the user, the title, filter and refresh steps are skipped;
        // setUserVisibleHint triggers them later.
        if (!getUserVisibleHint())
        {
            return;
        }
        // The filter item is hidden only when all four angler names are empty.
        if (MyApplication.angler1.isEmpty() && MyApplication.angler2.isEmpty() && MyApplication.angler3.isEmpty() && MyApplication.angler4.isEmpty())
        {
            hideFilter();
        }else{
            showFilter();
        }
        String angler = MyApplication.prefs.getString("angler_title", "");
        if (angler.equals("ALL") || angler.isEmpty()) {
            ((MainActivity)getActivity()).setActionBarTitle("My Net - All");
        } else {
            ((MainActivity)getActivity()).setActionBarTitle("My Net - " + angler);
        }
        // The flag is set elsewhere, for example after a delete in SingleDayAdapter; it is cleared
        // after the refresh so that each setting triggers one rebuild.
        if (MyApplication.refreshListings)
        {
            refresh();
            MyApplication.refreshListings = false;
        }

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code isn't checked; any OK result, including from the filter screen,
        // rebuilds the list.
        if (resultCode == Activity.RESULT_OK)
        {
            refresh();
        }
    }

    public void showFilter()
    {
        if (filter_item != null) {
            filter_item.setVisible(true);
        }
    }

    public void hideFilter()
    {
        if (filter_item != null) {
            filter_item.setVisible(false);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_filter, menu);
        // The reference is kept so that onResume can toggle visibility later.
        filter_item = menu.findItem(R.id.filter);
        if (MyApplication.angler1.isEmpty() && MyApplication.angler2.isEmpty() && MyApplication.angler3.isEmpty() && MyApplication.angler4.isEmpty())
        {
            hideFilter();
        }else{
            showFilter();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.filter)
        {
            Intent intent = new Intent(getActivity(), FilterOptions.class);
            // Request code 1; the result is delivered to onActivityResult above.
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.hold);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
