/*
 * Lists every stored fish for the date passed in the "friendly_date" intent extra, which also
 * becomes the toolbar title. refresh queries Realm for the team's fish on that date, narrowed to
 * the preferred angler unless it is "ALL" or empty. It copies each record into a dao Fish along
 * with a video thumbnail. The list then goes to a new SingleDayAdapter with a blank footer row.
 * The adapter calls refresh after a delete, and swipe and the refreshSingleDayListings flag on
 * resume also trigger it. Back and Up both close the screen with a slide-out animation.
 */
package zwee.ly.listings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;

import zwee.ly.dao.Fish;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MyApplication;

public class SingleDayListings extends BaseActivity
{
    private java.util.List<Fish> fishList;
    SingleDayAdapter adapter;
    /**
     * The footer is kept so it can be removed before a refresh adds a new one; otherwise footers
     * would pile up.
     */
    View footerView;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_day_listings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        intent = getIntent();
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The same extra is read again by each refresh query, so it must be present for the list
        // to load anything.
        getSupportActionBar().setTitle(intent.getStringExtra("friendly_date"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        refresh();
    }

    public void initViews()
    {
        listview = (ListView) findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public void refresh()
    {
        // A null adapter sends every refresh down the branch that creates a new adapter and a new
        // footer.
        adapter = null;
        if (footerView != null)
        {
            listview.removeFooterView(footerView);
        }
        showLoader();
        fishList = new ArrayList<Fish>();
        RealmResults<zwee.ly.database.Fish> fish;
        String angler = MyApplication.prefs.getString("angler_title", "");
        // An angler filter applies only when the preference holds a name other than "ALL".
        if (!angler.equals("ALL") && !angler.isEmpty()) {
            fish = MyApplication.realm.where(zwee.ly.database.Fish.class).equalTo("teamId", MyApplication.teamId).equalTo("angler", angler).equalTo("friendly_date", intent.getStringExtra("friendly_date")).findAll();
        } else {
            fish = MyApplication.realm.where(zwee.ly.database.Fish.class).equalTo("teamId", MyApplication.teamId).equalTo("friendly_date", intent.getStringExtra("friendly_date")).findAll();
        }


        int total_fish_count = fish.size();
        for (int i = 0; i < total_fish_count; i++)
        {
            // Each Realm record is copied into a plain dao Fish; the adapter reads only these
            // copies, and their guid is what a delete matches on.
            Fish fishObj = new Fish();
            fishObj.guid = fish.get(i).getGuid();
            fishObj.angler = fish.get(i).getAngler();
            fishObj.angler_id = fish.get(i).getAngler_id();
            fishObj.weight = fish.get(i).getWeight();
            fishObj.friendly_date = fish.get(i).getFriendly_date();
            fishObj.date_time = fish.get(i).getDate_time();
            fishObj.video = fish.get(i).getVideo();
            fishObj.remote_video = fish.get(i).getRemote_video();
            // The thumbnail is decoded from the local video path, one per fish, inside refresh;
            // the call returns null when no frame can be extracted.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fish.get(i).getVideo(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            fishObj.bitmapDrawable = new BitmapDrawable(bitmap);
            fishObj.speciesId = fish.get(i).getSpeciesId();
            fishList.add(fishObj);
        }
        hideLoader();
        if (fishList.size() > 0) {
            listview.setVisibility(View.VISIBLE);
            if (adapter == null) {
                // The activity is passed both as Context and as the SingleDayListings, so the
                // adapter can call refresh after a delete.
                adapter = new SingleDayAdapter(this, fishList, this, this);
                listview.setAdapter(adapter);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The blank footer is added after the adapter is set, and only when there is at
                // least one fish.
                footerView = inflater.inflate(R.layout.row_blank_footer, null, false);
                listview.addFooterView(footerView);
            } else {
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
            }
            listview.setVisibility(View.VISIBLE);
        }
        else
        {
            // Shown when nothing matches the date and angler filter.
            showFeedback(R.drawable.fish, "Oops..", "You haven't caught any fish yet");
        }
        refreshComplete();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared after the refresh so each setting causes a single rebuild.
        if (MyApplication.refreshSingleDayListings)
        {
            refresh();
            MyApplication.refreshSingleDayListings = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            // The exit animation reverses the slide-in used when this screen was opened.
            overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
            return true;
        }
        else if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes with the same animation as the Up button.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
