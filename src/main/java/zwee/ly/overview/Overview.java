/*
 * Builds a team summary screen from the catches stored in Realm. refresh reads the team's fish and
 * anglers, totals the in-bag fish and points, and scores each angler with optional species
 * multipliers and bag-limit bonuses. It then scores the team the same way. The results become two
 * list headers, one with team totals and one with up to five of the heaviest catches, placed above
 * a leaderboard of anglers sorted by points. Per-angler bonuses gather in a shared field during
 * the angler loop and are added to the team points only at the end. The swipe refresher, the retry
 * button and onResume all rerun refresh, and two static helpers map between weights and size band
 * names kept in preferences.
 */
package zwee.ly.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.Angler;
import zwee.ly.dao.Fish;
import zwee.ly.database.Anglers;
import zwee.ly.database.Spec;
import zwee.ly.database.Sponsors;
import zwee.ly.keepnet.BaseFragment;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.mynet.FishDetailActivity;
import zwee.ly.record.Add;

/**
 * Keeps all scoring state in fields that refresh resets at its start, so each refresh recomputes
 * from the database instead of adding to earlier totals.
 */
public class Overview extends BaseFragment {

    /**
     * In-bag fish of the team, copied out of Realm into plain Fish objects and sorted heaviest
     * first before the top catches header is built.
     */
    ArrayList<Fish> topcatchesList;
    /**
     * One entry per angler of the team, built in the angler loop and sorted by points, highest
     * first, for the leaderboard adapter.
     */
    ArrayList<Angler> anglersList;
    /**
     * Distinct species ids among the team's in-bag fish. Its size is the team multiplier when
     * species multipliers are not per day.
     */
    ArrayList<Integer> speciesList;
    /**
     * Distinct friendly_date values of the team's in-bag fish, walked by the team per-day
     * multiplier. The angler loop declares a local list of the same name that hides this field
     * inside that loop.
     */
    ArrayList<String> uniqueDatesList;
    /**
     * Both headers are kept so refresh can remove them before adding new ones. Without this, each
     * refresh would stack another copy above the list.
     */
    View top_catches_headerview;
    View headerView;
    TeamLeaderboardAdapter adapter;
    FloatingActionButton fab;

    /**
     * Bonus points gathered while scoring anglers (limits mode 1) and from team species bonuses
     * (limits mode 2). They are added to the team total only after the team multiplier, so these
     * bonuses are never multiplied.
     */
    double bonus_angler_points_to_be_added_to_team = 0;
    int isFromCurrentTournamentCount = 0;


    /**
     * Team count of in-bag fish, shown in the totals header.
     */
    int total_fish_count;
    /**
     * Team points: the in-bag sum, which refresh then multiplies and adds bonuses to. Inside the
     * angler loop a local Double of the same name hides this field, so angler scoring never
     * changes it.
     */
    double total_points;


    public Overview() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout must hold the list, the refresher, the sponsor image and the feedback retry
        // view, all of which are looked up later.
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        setHasOptionsMenu(true);

        initViews();

        // Builds the whole screen at once. initViews must run first because refresh uses listview.
        refresh();

        // Logs the BSSID and SSID of the current Wi-Fi connection.
        checkConnectedToDesiredWifi();

        return rootView;
    }

    /**
     * Binds the list and the pull-to-refresh container. Every swipe reruns refresh, which ends
     * with refreshComplete.
     */
    public void initViews() {

        listview = rootView.findViewById(R.id.list);
        swipeContainer = rootView.findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }


    /**
     * Chooses a sponsor to show. Tier 1 sponsors are preferred, any sponsor is used when none has
     * tier 1, and the image is hidden when there are no sponsors at all.
     */
    void setSponsorImage(){
        try {
            RealmResults<Sponsors> sponsorsRealmResults = MyApplication.realm.where(Sponsors.class).equalTo("tierId", 1).findAll();
            if (sponsorsRealmResults.isEmpty()){
                sponsorsRealmResults = MyApplication.realm.where(Sponsors.class).findAll();
            }
            if (sponsorsRealmResults.isEmpty()){
                rootView.findViewById(R.id.sponsor_image).setVisibility(View.GONE);
            }else {
                // nextInt(size) gives an index from 0 to size - 1, so 3 sponsors give 0, 1 or 2.
                // The same index supplies both the image and the link, so both come from one
                // sponsor.
                int random = new Random().nextInt((sponsorsRealmResults.size()));
                // The leaderboard field holds the image as Base64 text. It is decoded to bytes,
                // then to a bitmap.
                byte[] decodedString = Base64.decode(sponsorsRealmResults.get(random).getLeaderBoard(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                rootView.findViewById(R.id.sponsor_image).setVisibility(View.VISIBLE);
                ((ImageView)rootView.findViewById(R.id.sponsor_image)).setImageBitmap(decodedByte);
                final Uri uri = Uri.parse(sponsorsRealmResults.get(random).getLink());
                // A click handler is set only when the link parses with an authority, such as a
                // host; otherwise an earlier sponsor's handler is cleared.
                if (uri.getAuthority() != null){
                    rootView.findViewById(R.id.sponsor_image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                } else {
                    rootView.findViewById(R.id.sponsor_image).setOnClickListener(null);
                }
            }
        }catch (Exception e){
            // Any failure above, such as text that does not decode, hides the image. A second
            // failure while hiding it is ignored.
            try {
                ((ImageView) rootView.findViewById(R.id.sponsor_image)).setVisibility(View.GONE);
            }catch (Exception ex){}
        }
    }


    /**
     * Rebuilds every total and view from the database on each call. It runs from onCreateView, on
     * pull-to-refresh, on retry, and on resume when MyApplication.refreshOverview is set.
     */
    public void refresh() {

        isFromCurrentTournamentCount = 0;
        // Cleared so that a new adapter is made over the new anglersList at the end of this run.
        adapter = null;

        // Old headers must be removed before new ones are added, or repeated refreshes would show
        // several copies.
        if (headerView != null) {
            listview.removeHeaderView(headerView);
        }

        if (top_catches_headerview != null) {
            listview.removeHeaderView(top_catches_headerview);
        }

        // Team totals restart at zero; the angler loop and the bonus steps add to them.
        total_fish_count = 0;
        total_points = 0;
        bonus_angler_points_to_be_added_to_team = 0;

        showLoader();

        topcatchesList = new ArrayList<>();
        anglersList = new ArrayList<>();
        speciesList = new ArrayList<>();
        uniqueDatesList = new ArrayList<>();

        // Every fish of the current team, in the bag or not. Only in-bag fish count toward the
        // totals and the top catches.
        RealmResults<zwee.ly.database.Fish> results_fish = MyApplication.realm.where(zwee.ly.database.Fish.class)
                .equalTo("teamId", MyApplication.teamId).findAll();

        int fishCount = results_fish.size();

        total_fish_count = 0;

        for (int i = 0; i < fishCount; i++) {

            if (results_fish.get(i).isInBag()) {

                total_fish_count++;

                total_points += results_fish.get(i).getPoints();

                Fish f = new Fish();
                f.angler_id = results_fish.get(i).getAngler_id();
                f.angler = results_fish.get(i).getAngler();
                f.weight = results_fish.get(i).getWeight();
                f.date_time = results_fish.get(i).getDate_time();
                f.video = results_fish.get(i).getVideo();
                f.latitude = results_fish.get(i).getLatitude();
                f.longitude = results_fish.get(i).getLongitude();
                // A thumbnail of the local media is made for every in-bag fish ahead of time. It
                // is the fallback image when Picasso fails to load the file in size band mode.
                Bitmap bMap = ThumbnailUtils.createVideoThumbnail(results_fish.get(i).getVideo(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                f.bitmapDrawable = new BitmapDrawable(bMap);
                f.guid = results_fish.get(i).getGuid();
                f.remote_video = results_fish.get(i).getRemote_video();
                f.remote_photo = results_fish.get(i).getRemote_photo();
                f.speciesId = results_fish.get(i).getSpeciesId();
                f.species = results_fish.get(i).getSpecies();
                f.points = results_fish.get(i).getPoints();
                // The band name is looked up from the exact weight. With no exact match it is the
                // empty string.
                f.band = getBandFromSize(results_fish.get(i).getWeight());
                f.friendly_date = results_fish.get(i).getFriendly_date();
                f.synced = results_fish.get(i).getSynced();
                f.lodgeId = results_fish.get(i).getLodgeId();
                // contains keeps both lists distinct, so their sizes count species and days. For
                // example, in-bag species 3, 3, 7 leave [3, 7], a size of 2.
                if (!speciesList.contains(f.speciesId)) {
                    speciesList.add(f.speciesId);
                }

                if (!uniqueDatesList.contains(f.friendly_date)) {
                    uniqueDatesList.add(f.friendly_date);
                }

                topcatchesList.add(f);
            }
        }

        // fishCount counts all team fish. A team whose fish are all out of the bag still gets here
        // and reaches the empty message through the check on topcatchesList.
        if (fishCount > 0) {

            // Each angler of the team is scored on their own fish. The team total is computed
            // afterwards from all team fish.
            RealmResults<Anglers> results = MyApplication.realm.where(Anglers.class)
                    .equalTo("teamId", MyApplication.teamId).findAll();

            for (int i = 0; i < results.size(); i++) {

                // All of this angler's fish in the team, in the bag or not. The loop below keeps
                // only the in-bag ones.
                RealmResults<zwee.ly.database.Fish> results_ang_fish = MyApplication.realm.where(zwee.ly.database.Fish.class)
                        .equalTo("angler_id", results.get(i).getId())
                        .equalTo("teamId", MyApplication.teamId)
                        .findAll();

                // These locals hold the angler's weight, points and in-bag count. total_points and
                // uniqueDatesList here hide the fields of the same names.
                Double total_weight = 0.0;
                Double total_points = 0.0;
                int total_fish = 0;
                ArrayList<Integer> speciesId_list = new ArrayList<>();
                ArrayList<String> uniqueDatesList = new ArrayList<>();

                for (int j = 0; j < results_ang_fish.size(); j++) {

                    if (results_ang_fish.get(j).isInBag()) {

                        total_weight = total_weight + results_ang_fish.get(j).getWeight();
                        total_points = total_points + results_ang_fish.get(j).getPoints();
                        total_fish++;

                        if (!speciesId_list.contains(results_ang_fish.get(j).getSpeciesId())) {
                            speciesId_list.add(results_ang_fish.get(j).getSpeciesId());
                        }

                        if (!uniqueDatesList.contains(results_ang_fish.get(j).getFriendly_date())) {
                            uniqueDatesList.add(results_ang_fish.get(j).getFriendly_date());
                        }
                    }
                }         //loop through all fish

                // species multiplier per angler
                if (MyApplication.species_multiplier && MyApplication.species_multiplier_per_angler) {
                    if  (MyApplication.species_multiplier_per_day) {
                        // Per-day multiplier: the summed points are discarded and rebuilt day by
                        // day as that day's in-bag points times its distinct in-bag species. For
                        // example, day one has 10 + 5 points over species A and B, giving 15 × 2 = 30.
                        // Day two has 8 points of species A, giving 8. The total is 38.
                        total_points = 0D;
                        for (int w = 0; w < uniqueDatesList.size(); w++) {

                            ArrayList<Integer> inner_for_speciesid_list = new ArrayList<>();
                            double tempPoints = 0;
                            // Only in-bag fish of this angler on that day count toward the day's
                            // points and its species.
                            RealmResults<zwee.ly.database.Fish> inner_for_ang_fish = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                    .equalTo("angler_id", results.get(i).getId())
                                    .equalTo("teamId", MyApplication.teamId).equalTo("friendly_date", uniqueDatesList.get(w))
                                    .equalTo("inBag", true)
                                    .findAll();
                            for (int e = 0; e < inner_for_ang_fish.size(); e++) {
                                tempPoints = tempPoints + inner_for_ang_fish.get(e).getPoints();
                                if (!inner_for_speciesid_list.contains(inner_for_ang_fish.get(e).getSpeciesId())) {
                                    inner_for_speciesid_list.add(inner_for_ang_fish.get(e).getSpeciesId());
                                }
                            }

                            tempPoints = tempPoints * inner_for_speciesid_list.size();
                            total_points = total_points + tempPoints;

                        }
                    }else {
                        // Whole-event multiplier: the angler's point sum times their count of
                        // distinct in-bag species. For example, 20 points over 3 species give 60.
                        total_points = total_points * speciesId_list.size();
                    }
                }

                // per-angler species limits and bonuses
                ArrayList<Spec> species = Utils.getAllSpeciesList();
                // Mode 1 scores bag limits per angler; mode 2, further down, scores them for the
                // whole team.
                if (MyApplication.limits == 1) {
                    if (MyApplication.limits_per_day) {

                        for (int j = 0; j < species.size(); j++) {
                            for (int k = 0; k < uniqueDatesList.size(); k++) {
                                // Counts this angler's fish of the species on that day that weigh
                                // at least the species minimum. The days come from the angler's
                                // in-bag days, but this query has no inBag filter.
                                RealmResults<zwee.ly.database.Fish> results_limit = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                        .equalTo("angler_id", results.get(i).getId())
                                        .equalTo("teamId", MyApplication.teamId)
                                        .equalTo("friendly_date", uniqueDatesList.get(k))
                                        .equalTo("speciesId", species.get(j).getSpeciesId())
                                        .greaterThanOrEqualTo("weight", species.get(j).realmGet$minimum())
                                        .findAll();

                                // Reaching bag_limit adds limit_bonus_points, and any qualifying
                                // fish adds bonus_points, both once per species per day. For
                                // example, with bag_limit 3, a limit bonus of 10 and a bonus of 2,
                                // three qualifying fish on one day give 12 and one fish gives 2. A
                                // bag_limit of 0 is met even with no fish. Each bonus also goes
                                // into the team bonus field.
                                if (results_limit.size() >= species.get(j).realmGet$bag_limit()) {
                                    total_points = total_points + species.get(j).realmGet$limit_bonus_points();
                                    bonus_angler_points_to_be_added_to_team = bonus_angler_points_to_be_added_to_team + species.get(j).realmGet$limit_bonus_points();
                                }

                                if (results_limit.size() > 0) {
                                    total_points = total_points + species.get(j).realmGet$bonus_points();
                                    bonus_angler_points_to_be_added_to_team = bonus_angler_points_to_be_added_to_team + species.get(j).realmGet$bonus_points();
                                }
                            }
                        }

                        // The all-species bonus is added once for each day on which
                        // Utils.hasAnglerCaughtAllSpeciesForDay reports true for this angler.
                        for (int o = 0; o < uniqueDatesList.size(); o++) {
                            if (Utils.hasAnglerCaughtAllSpeciesForDay(uniqueDatesList.get(o), results.get(i))) {
                                total_points = total_points + MyApplication.allSpeciesLimitBonus;
                                bonus_angler_points_to_be_added_to_team = bonus_angler_points_to_be_added_to_team + MyApplication.allSpeciesLimitBonus;
                            }
                        }

                    } else {

                        // Counts the species whose bag limit this angler reached over the whole
                        // event.
                        int completed_species_limit = 0;

                        for (int s = 0; s < species.size(); s++) {
                            // Unlike in the per-day branch, these fish are not limited to the
                            // angler's catch days or to in-bag fish. Only the date check below
                            // filters them.
                            RealmResults<zwee.ly.database.Fish> species_results = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                    .equalTo("angler_id", results.get(i).getId())
                                    .equalTo("teamId", MyApplication.teamId)
                                    .equalTo("speciesId", species.get(s).getSpeciesId())
                                    .greaterThanOrEqualTo("weight", species.get(s).realmGet$minimum())
                                    .findAll();
                            int fish_count = 0;
                            for (int l = 0; l < species_results.size(); l++) {
                                if (Utils.isWithinRequiredDates(species_results.get(l).getDate_time())) {
                                    fish_count++;
                                }
                            }
                            // Only fish inside the required dates count toward the bag limit and
                            // the bonus. Every species that reaches the limit adds to
                            // completed_species_limit for the all-species bonus.
                            if (fish_count >= species.get(s).realmGet$bag_limit()) {
                                completed_species_limit++;
                                total_points = total_points + species.get(s).realmGet$limit_bonus_points();
                                bonus_angler_points_to_be_added_to_team = bonus_angler_points_to_be_added_to_team + species.get(s).realmGet$limit_bonus_points();
                            }
                            if (fish_count > 0) {
                                total_points = total_points + species.get(s).realmGet$bonus_points();
                                bonus_angler_points_to_be_added_to_team = bonus_angler_points_to_be_added_to_team + species.get(s).realmGet$bonus_points();
                            }
                        }

                        // Paid only when every species reached its limit. With an empty species
                        // list both counts are 0, so the bonus is paid.
                        if (completed_species_limit == species.size()) {
                            total_points = total_points + MyApplication.allSpeciesLimitBonus;
                            bonus_angler_points_to_be_added_to_team = bonus_angler_points_to_be_added_to_team + MyApplication.allSpeciesLimitBonus;

                        }

                    }
                }

                // The angler row carries the local totals, so the leaderboard shows points after
                // this angler's multiplier and bonuses.
                Angler a = new Angler();
                a.name = results.get(i).getName();
                a.total_weight = total_weight;
                a.total_count = total_fish;
                a.total_points = total_points;
                anglersList.add(a);

            }

            // The loader is hidden before the branch, so it is hidden on both the data path and
            // the empty-state path.
            hideLoader();

            // Empty when the team has fish but none in the bag. In that case the empty message is
            // shown instead of the headers.
            if (topcatchesList.size() > 0) {

                // Descending order: comparing c2 to c1 puts the highest points first here, and the
                // heaviest fish first in the next sort.
                Collections.sort(anglersList, new Comparator<Angler>() {
                    @Override
                    public int compare(Angler c1, Angler c2) {
                        return Double.compare(c2.total_points, c1.total_points);
                    }
                });

                Collections.sort(topcatchesList, new Comparator<Fish>() {
                    @Override
                    public int compare(Fish c1, Fish c2) {
                        return Double.compare(c2.weight, c1.weight);
                    }
                });

                // The header is inflated without a parent, because ListView takes header views
                // through addHeaderView.
                LayoutInflater inflater = (LayoutInflater) getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                headerView = inflater.inflate(R.layout.overview_header,
                        null, false);

                TextView tv_total_fish = headerView.findViewById(R.id.total_fish);
                TextView tv_total_weight = headerView.findViewById(R.id.total_weight);

                // Concatenating with an empty string turns the count into text.
                tv_total_fish.setText(total_fish_count + "" );

                // The team multiplier works on the team point sum from the first loop, not on the
                // angler scores.
                if (MyApplication.species_multiplier) {
                    if (MyApplication.species_multiplier_per_day) {


                        // The same per-day rebuild as for anglers, over every in-bag team fish of
                        // each day. uniqueDatesList here is the field, the team's in-bag days. For
                        // example, days with 30 points over 3 species and 12 points over 1 species
                        // give 90 + 12 = 102.
                        total_points = 0D;
                        for (int n = 0; n < uniqueDatesList.size(); n++) {

                            ArrayList<Integer> dates_speciesid_list = new ArrayList<>();
                            double tempPoints = 0;
                            RealmResults<zwee.ly.database.Fish> inner_for_ang_fish = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                    .equalTo("teamId", MyApplication.teamId).equalTo("friendly_date", uniqueDatesList.get(n))
                                    .equalTo("inBag", true)
                                    .findAll();
                            for (int b = 0; b < inner_for_ang_fish.size(); b++) {
                                tempPoints = tempPoints + inner_for_ang_fish.get(b).getPoints();
                                if (!dates_speciesid_list.contains(inner_for_ang_fish.get(b).getSpeciesId())) {
                                    dates_speciesid_list.add(inner_for_ang_fish.get(b).getSpeciesId());
                                }
                            }

                            tempPoints = tempPoints * dates_speciesid_list.size();
                            total_points = total_points + tempPoints;

                        }
                    }else {
                        // The team sum times the number of distinct in-bag species held in
                        // speciesList.
                        total_points = total_points * speciesList.size();
                    }
                }

                // The team's catch days are collected again from in-bag fish, for the team limit
                // rules below.
                RealmResults<zwee.ly.database.Fish> results_ang_fish = MyApplication.realm.where(zwee.ly.database.Fish.class)
                        .equalTo("teamId", MyApplication.teamId)
                        .findAll();

                ArrayList<String> all_team_catch_days = new ArrayList<String>();

                for(int o = 0; o < results_ang_fish.size(); o++){
                    if (results_ang_fish.get(o).isInBag()){
                        if (!all_team_catch_days.contains(results_ang_fish.get(o).getFriendly_date())) {
                            all_team_catch_days.add(results_ang_fish.get(o).getFriendly_date());
                        }
                    }
                }

                ArrayList<Spec> species = Utils.getAllSpeciesList();
                // Team mode: limit_bonus_points go straight into total_points, while bonus_points
                // go into the bonus field. Both are added after the multiplier, so neither is
                // multiplied.
                if (MyApplication.limits == 2) {
                    if (MyApplication.limits_per_day) {
                        for (int j = 0; j < species.size(); j++) {
                            for (int k = 0; k < all_team_catch_days.size(); k++) {
                                // Counts team fish of the species on that day at or above the
                                // minimum weight, from every angler and with no inBag filter.
                                RealmResults<zwee.ly.database.Fish> results_limit = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                        .equalTo("teamId", MyApplication.teamId)
                                        .equalTo("friendly_date", all_team_catch_days.get(k))
                                        .equalTo("speciesId", species.get(j).getSpeciesId())
                                        .greaterThanOrEqualTo("weight", species.get(j).realmGet$minimum())
                                        .findAll();

                                if (results_limit.size() >= species.get(j).realmGet$bag_limit()) {
                                    total_points = total_points + species.get(j).realmGet$limit_bonus_points();
                                }

                                if (results_limit.size() > 0) {
                                    bonus_angler_points_to_be_added_to_team = bonus_angler_points_to_be_added_to_team + species.get(j).realmGet$bonus_points();
                                }
                            }
                        }

                        // One all-species bonus for each team catch day on which
                        // Utils.hasTeamCaughtAllSpeciesForDay is true.
                        for (int o = 0; o < all_team_catch_days.size(); o++) {
                            if (Utils.hasTeamCaughtAllSpeciesForDay(all_team_catch_days.get(o))) {
                                total_points = total_points + MyApplication.allSpeciesLimitBonus;
                            }
                        }

                    } else {

                        // The same whole-event rule as for anglers, over every team fish within
                        // the required dates.
                        int completed_species_limit = 0;

                        for (int s = 0; s < species.size(); s++) {
                            RealmResults<zwee.ly.database.Fish> species_results = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                    .equalTo("teamId", MyApplication.teamId)
                                    .equalTo("speciesId", species.get(s).getSpeciesId())
                                    .greaterThanOrEqualTo("weight", species.get(s).realmGet$minimum())
                                    .findAll();
                            int fish_count = 0;
                            for (int l = 0; l < species_results.size(); l++) {
                                if (Utils.isWithinRequiredDates(species_results.get(l).getDate_time())) {
                                    fish_count++;
                                }
                            }
                            if (fish_count >= species.get(s).realmGet$bag_limit()) {
                                completed_species_limit++;
                                total_points = total_points + species.get(s).realmGet$limit_bonus_points();
                            }
                            if (fish_count > 0) {
                                bonus_angler_points_to_be_added_to_team = bonus_angler_points_to_be_added_to_team + species.get(s).realmGet$bonus_points();
                            }
                        }

                        if (completed_species_limit == species.size()) {
                            total_points = total_points + MyApplication.allSpeciesLimitBonus;

                        }

                    }
                }

                // Bonuses are added last. For example, a team sum of 40 over 2 species with no
                // per-day rule becomes 80, and a bonus of 15 makes the shown total 95.
                total_points = total_points + bonus_angler_points_to_be_added_to_team;
                // Despite its name, this view shows the team points, with three decimals.
                tv_total_weight.setText(String.format("%.3f", total_points));

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;

                // When the diagonal check reports 5 inches or less, both totals get 10sp text.
                if (!Utils.isScreenDiagonalInchesGreaterThan(5, getActivity())) {
                    tv_total_fish.setTextSize(10);
                    tv_total_weight.setTextSize(10);
                }

                // The totals header is added first so that it sits above the top catches header.
                listview.addHeaderView(headerView);

                if (topcatchesList.size() > 0) {

                    LayoutInflater inflater2 = (LayoutInflater) getActivity().
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    top_catches_headerview = inflater2.inflate(R.layout.overview_top_catches,
                            null, false);

                    LinearLayout ll = top_catches_headerview.findViewById(R.id.container);


                    // At most five cells. A list of 4 or fewer shows every fish, so 3 fish give 3
                    // cells and 9 fish give 5.
                    int limit = 5;

                    if (topcatchesList.size() <= 4) {
                        limit = topcatchesList.size();
                    }


                    for (int k = 0; k < limit; k++) {

                        LayoutInflater actual_cell = (LayoutInflater) getActivity().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View innerView = actual_cell.inflate(R.layout.cell_top_catches,
                                null, false);

                        TextView name = (TextView) innerView.findViewById(R.id.name);
                        TextView weight = (TextView) innerView.findViewById(R.id.weight);
                        TextView date = (TextView) innerView.findViewById(R.id.date);
                        ImageView photo = (ImageView) innerView.findViewById(R.id.photo);

                        // The cell shows the species as the name and puts the angler in the date
                        // view.
                        name.setText(topcatchesList.get(k).species + " ");

                        // Shows the weight with three decimals and the unit, or the band name when
                        // size bands are on.
                        if (MyApplication.isSizeBands == false) {
                            weight.setText(String.format("%.3f", topcatchesList.get(k).weight) + MyApplication.unit);
                        } else {
                            weight.setText(topcatchesList.get(k).band);
                        }
                        date.setText(topcatchesList.get(k).angler);

                        try {
                            // A non-empty local path is used first; with an empty one the remote
                            // photo URL is loaded. A null path throws, and the outer catch leaves
                            // the photo unset.
                            if (!topcatchesList.get(k).video.isEmpty()) {
                                if (!MyApplication.isSizeBands) {
                                    // Local images load through Picasso; other media get a video
                                    // thumbnail made on the spot.
                                    if (Utils.getMimeType(topcatchesList.get(k).video).contains("image")) {
                                        Picasso.with(getActivity())
                                                .load(new File(topcatchesList.get(k).video))
                                                .placeholder(R.drawable.default_image)
                                                .into(photo);
                                    }else {

                                        try {

                                            Bitmap mThumbnail = ThumbnailUtils.createVideoThumbnail(topcatchesList.get(k).video, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                                            photo.setImageDrawable(new BitmapDrawable(mThumbnail));
                                        }catch (Exception e){
                                            // thumbnail unavailable; leave the image as it is
                                        }
                                    }
                                } else {
                                    // Captured copy of k for the callback. On error, the thumbnail
                                    // made in the first loop is shown.
                                    final int in = k;
                                    try {
                                        Picasso
                                                .with(getActivity())
                                                .load(new File(topcatchesList.get(k).video))
                                                .placeholder(R.drawable.default_image)
                                                .into(photo, new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        photo.setImageDrawable(topcatchesList.get(in).bitmapDrawable);
                                                    }
                                                });
                                    }catch (Exception e){}
                                }
                            } else {
                                Picasso
                                        .with(getActivity())
                                        .load(topcatchesList.get(k).remote_photo)
                                        .placeholder(R.drawable.default_image)
                                        .into(photo);
                            }
                        } catch (Exception e) {

                        }

                        // Only the last cell gets a 16dp right margin, leaving space after the
                        // final catch.
                        if (k == limit - 1) {

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(0, 0, dpToPx(16), 0);
                            innerView.setLayoutParams(params);
                        }

                        // Final copy of k so the click listener opens the fish it was built for.
                        // All of the fish's fields go to FishDetailActivity as extras, with edit
                        // set to true.
                        final int a = k;

                        innerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent i = new Intent(getActivity(), FishDetailActivity.class);
                                i.putExtra("edit", true);
                                i.putExtra("video", topcatchesList.get(a).video);
                                i.putExtra("angler", topcatchesList.get(a).angler);
                                i.putExtra("anglerid", topcatchesList.get(a).angler_id);
                                i.putExtra("weight", topcatchesList.get(a).weight);
                                i.putExtra("latitude", topcatchesList.get(a).latitude);
                                i.putExtra("longitude", topcatchesList.get(a).longitude);
                                i.putExtra("date_time", topcatchesList.get(a).date_time);
                                i.putExtra("guid", topcatchesList.get(a).guid);

                                i.putExtra("remote_video", topcatchesList.get(a).remote_video);
                                i.putExtra("remote_photo", topcatchesList.get(a).remote_photo);
                                i.putExtra("speciesId", topcatchesList.get(a).speciesId);
                                i.putExtra("Species", topcatchesList.get(a).species);
                                i.putExtra("synced", topcatchesList.get(a).synced);
                                i.putExtra("lodgeId", topcatchesList.get(a).lodgeId);
                                i.putExtra("SizeBands", topcatchesList.get(a).band);
                                startActivity(i);
                                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

                            }
                        });

                        ll.addView(innerView);

                    }



                    // Added only after its cells are filled, below the totals header.
                    listview.addHeaderView(top_catches_headerview);
                }
                listview.setVisibility(View.VISIBLE);

                if (adapter == null) {
                    adapter = new TeamLeaderboardAdapter(getActivity(), anglersList, getActivity());
                    listview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                    listview.setAdapter(adapter);
                }

            } else {
                // When getScreenWidth returns more than 600, the larger empty-state image is used.
                if (getScreenWidth() > 600) {
                    showFeedbackWithButton(R.drawable.feedback_no_fish, "No fish yet", "This screen will display a summary of your keepnet, and highlight the best catches.");
                } else {
                    showFeedbackWithButton(R.drawable.feedback_no_fish_small, "No fish yet", "This screen will display a summary of your keepnet, and highlight the best catches.");
                }
                // Wires the retry button on the feedback view to run refresh again.
                setRefreshButton();
            }
        } else {
            if (getScreenWidth() > 600) {
                showFeedbackWithButton(R.drawable.feedback_no_fish, "No fish yet", "This screen will display a summary of your keepnet, and highlight the best catches.");
            } else {
                showFeedbackWithButton(R.drawable.feedback_no_fish_small, "No fish yet", "This screen will display a summary of your keepnet, and highlight the best catches.");
            }
            setRefreshButton();
        }

        // Runs on every path, after either the data views or the empty state are set.
        refreshComplete();
        // A sponsor is chosen again on each refresh, so the image may change between refreshes.
        setSponsorImage();
    }

    /**
     * Reads bands from the size_bands_content preference as name,value entries separated by
     * colons, and returns the name whose value equals size exactly. For example, with S,1.0:M,2.0
     * a size of 2.0 gives M and 1.5 gives the empty string. A null size, or an entry without a
     * comma before the match, throws and also gives the empty string.
     */
    public static String getBandFromSize(Double size) {

        try {
            String val = MyApplication.prefs.getString("size_bands_content", "");
            String[] arr1 = val.split(":");

            for (String s : arr1) {
                String arr2[] = s.split(",");

                if (Double.parseDouble(arr2[1]) == size) {


                    return arr2[0];
                }
            }
            return "";
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * Matches the band by its whole name, and the first match wins. For example, "L" matches
     * "L,2.0" and not "XL,3.0". Returns 0 when nothing matches or an entry is malformed.
     */
    public static Double getSizeFromBand(String band) {

        try {
            String val = MyApplication.prefs.getString("size_bands_content", "");
            String[] arr1 = val.split(":");

            for (String s : arr1) {
                if (s.split(",")[0].equals(band)) {
                    return Double.parseDouble(s.split(",")[1]);
                }
            }
            return 0D;
        } catch (Exception ex) {
        }

        return 0D;

    }

    /**
     * Needs the feedback view in rootView. Each call replaces the earlier listener.
     */
    public void setRefreshButton() {
        rootView.findViewById(R.id.feedback_retry).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        refresh();
                    }
                });
    }

    // converts using the logical density of the screen
    public int dpToPx(float dp) {
        Context context = getContext();
        // Uses the logical density. For example, a density of 2 turns 10dp into 20px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns true only when the current BSSID equals desiredMacAddress. Without a connection
     * getBSSID may be null, and equals then gives false. The BSSID and SSID are logged whenever
     * connection info is present.
     */
    private boolean checkConnectedToDesiredWifi() {
        boolean connected = false;

        String desiredMacAddress = "router mac address";
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            //get current router Mac address
            String bssid = wifiInfo.getBSSID();
            connected = desiredMacAddress.equals(bssid);
            Log.d("WIFI Connected", "bssid: " + bssid + " ssid: " + wifiInfo.getSSID());
        }

        return connected;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment that is not visible stops here, so only the visible one sets the title or
        // consumes the refresh flag.
        if (!getUserVisibleHint()) {
            return;
        }
        ((MainActivity) getActivity()).setActionBarTitle(MyApplication.competitionTitle);


        // The flag is cleared after refresh, so one request causes one rebuild.
        if (MyApplication.refreshOverview) {
            refresh();
            MyApplication.refreshOverview = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keeps the activity in the inherited mActivity field.
        mActivity = activity;

    }

    /**
     * Opens Add with extras asking it to start with the camera, sliding it in from the bottom.
     */
    public void showAddScreen() {
        Intent intent = new Intent(getActivity(), Add.class);
        intent.putExtra("from_tabs", true);
        intent.putExtra("OPEN_CAMERA", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.hold);
    }
}
