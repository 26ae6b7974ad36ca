/*
 * Adapts a list of catches into rows for a list with sticky day headers, and shows sponsor banners
 * in some of the rows. getView fills each row from the in-memory fishList, and getHeaderId groups
 * rows by the calendar day of their date_time. For each day, getHeaderView runs its own Realm
 * queries to total the team's points. The class shares mutable static settings from MyApplication
 * and MyNet (unit, scoring flags, team id, tournament dates, sync state), so rows and headers
 * reflect whatever those hold at bind time. Row views are recycled, so every visual state set on
 * one branch is reset on the other.
 */
package zwee.ly.mynet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.keepnet.pro.R;

import com.github.lzyzsd.circleprogress.DonutProgress;

import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.Fish;
import zwee.ly.database.Anglers;
import zwee.ly.database.Spec;
import zwee.ly.database.Sponsors;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.overview.Overview;

public class MyNetAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Used to inflate layouts, read resources and colours, and start activities from click
     * handlers.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * Needed for the window's display metrics and for the slide transition after a row opens its
     * detail screen.
     */
    Activity activity;
    String sponsorImageLink = null;
    /**
     * Backing list for rows and headers. It is held by reference, so changes the caller makes to
     * it show up in getCount and getView after the list is notified.
     */
    private List<Fish> fishList = null;
    /**
     * Snapshot copy of fishList taken at construction time. Later changes to fishList do not reach
     * it.
     */
    private ArrayList<Fish> arraylist = null;
    /**
     * Species rules (minimum weight, bag limit, bonus points), loaded once in the constructor and
     * used by the limit scoring in getHeaderView.
     */
    ArrayList<Spec> fSpecies;
    /**
     * Overwritten by every getHeaderId and getHeaderView call, so it holds only the id of the most
     * recent position asked for.
     */
    long header_id;
    String objectID;

    public MyNetAdapter(Context context, List<Fish> fishList, Activity a){
        fSpecies = Utils.getAllSpeciesList();
        this.context = context;
        this.fishList = fishList;
        this.activity = a;
        inflater = LayoutInflater.from(this.context);
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(fishList);
    }

    private RealmResults<Sponsors> getSponsorList(){
        return  MyApplication.realm.where(Sponsors.class)
                .findAll();
    }

    /**
     * Chooses a random sponsor on each call, so a recycled row can show a different banner every
     * time it is rebound. If there are no sponsors, nextInt(0) throws and the catch leaves
     * sponsorId at 0. Any failure in the lookup for that id then returns null.
     */
    private Sponsors getSponsor(){
        int sponsorId = 0;
        try {
            ArrayList<Integer> sponsorIds = new ArrayList<>();
            // getSponsorList re-runs the Realm query for the bound and for each element, so the
            // list is read live from the database.
            for (int i = 0; i < getSponsorList().size(); i++) {
                sponsorIds.add(getSponsorList().get(i).getId());
            }
            sponsorId = sponsorIds.get(new Random().nextInt(sponsorIds.size()));
        } catch (Exception e){
            // No sponsors available; fall back to the default id.
        }

        try {
            Sponsors s = MyApplication.realm.where(Sponsors.class)
                    .equalTo("Id", sponsorId).findAll().get(0);
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Callers must pass a holder whose sponsorImage is not null. Any decode or parse failure hides
     * the banner instead of crashing the row.
     */
    private void displaySponsorImage(final ViewHolder holder){
        try {
            Sponsors sponsor = getSponsor();
            if (sponsor == null) {
                holder.sponsorImage.setVisibility(View.GONE);
            } else {
                holder.sponsorImage.setVisibility(View.VISIBLE);
                // The leaderboard field holds the encoded image bytes.
                byte[] decodedByte = Base64.decode(sponsor.getLeaderBoard(), Base64.DEFAULT);
                // decodeByteArray returns null for bytes it cannot decode. setImageBitmap(null)
                // then clears the image, but the view stays visible.
                Bitmap bitmapFromDatabase = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                holder.sponsorImage.setImageBitmap(bitmapFromDatabase);

                final Uri uri = Uri.parse(sponsor.getLink());
                // Only links with an authority part, such as a host, become clickable.
                if (uri.getAuthority() != null) {
                    // View.findViewById checks the view itself first, and sponsorImage was found
                    // by this same id, so the listener goes on the banner itself.
                    holder.sponsorImage.findViewById(R.id.sponsor_image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // Clearing the listener stops a recycled row from opening the previous
                    // sponsor's link.
                    holder.sponsorImage.findViewById(R.id.sponsor_image).setOnClickListener(null);
                }
            }
        } catch (Exception e ){
            holder.sponsorImage.setVisibility(View.GONE);
        }
    }

    /**
     * Decides which row positions carry a banner. One row: position 0. Two rows: position 1. Three
     * or more: every third row, starting at position 2. For example, 7 rows give banners at
     * positions 2 and 5. An empty list leaves the image untouched.
     */
    private void randomLoadSponsors(List<Fish> fishList, int position, final ViewHolder holder){
        // Verify that there is at least one fish in list.
        if (fishList.size() > 0) {
            if (fishList.size() == 1) {
                if (position == 0)
                    displaySponsorImage(holder);
                else
                    holder.sponsorImage.setVisibility(View.GONE);
            } else if (fishList.size() == 2) {
                if (position == 1)
                    displaySponsorImage(holder);
                else
                    holder.sponsorImage.setVisibility(View.GONE);
            } else if (fishList.size() > 2){
                if (position % 3 == 2)
                    displaySponsorImage(holder);
                else
                    holder.sponsorImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        return fishList.size();
    }

    @Override
    public Object getItem(final int position) {
        return fishList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift whenever the list changes.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView  name;
        TextView weight;
        TextView time;
        TextView angler;
        TextView points;
        RelativeLayout parent_container;
        RelativeLayout container;
        RelativeLayout loading_view;
        RelativeLayout time_layout2;
        RelativeLayout action_layout;
        ImageView action_imageview;
        ImageView sponsorImage;
        DonutProgress donutProgress;
    }

    class HeaderViewHolder {
        TextView date;
        TextView total_weight;
        TextView day_count;
        RelativeLayout parent_container;
    }


    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // Binds one catch to a row, either by inflating a new one or by reusing a recycled view
        // and its cached holder.
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_my_net_new, null);

            holder.name = (TextView) view.findViewById(R.id.name);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.weight = (TextView) view.findViewById(R.id.weight);
            holder.action_imageview = (ImageView) view.findViewById(R.id.action_imageview);
            holder.action_layout = (RelativeLayout) view.findViewById(R.id.action_layout);
            holder.loading_view = (RelativeLayout) view.findViewById(R.id.loading);
            holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);
            holder.container = (RelativeLayout) view.findViewById(R.id.container);
            holder.donutProgress = (DonutProgress) view.findViewById(R.id.donut_progress);
            holder.points = (TextView) view.findViewById(R.id.points);
            holder.angler = (TextView) view.findViewById(R.id.angler);
            holder.time_layout2 = (RelativeLayout) view.findViewById(R.id.time_layout2);
            holder.sponsorImage = (ImageView) view.findViewById(R.id.sponsor_image);

            // Smaller text is applied only when a row is inflated. The size then stays with the
            // recycled view, which is fine because screen width does not change between binds.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            if (displaymetrics.widthPixels<=720){
                holder.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // synced must not be null here or in the status checks below. An "incomplete" catch shows
        // a placeholder instead of its species.
        if(fishList.get(position).synced.equals("incomplete")) {
            holder.name.setText("Missing info");
        } else {
            holder.name.setText(fishList.get(position).species);
        }
        holder.angler.setText(fishList.get(position).angler);
        String pts = String.format("%.3f", fishList.get(position).points) + "pts";
        holder.points.setText(pts);

        // With size bands on, the weight is shown as a band label instead of a number with the
        // unit.
        if (!MyApplication.isSizeBands) {
            holder.weight.setText(String.format("%.3f",fishList.get(position).weight) + MyApplication.unit);
        } else {
            holder.weight.setText(Overview.getBandFromSize(fishList.get(position).weight));
        }

        String convertToFriendlyTime = Utils.convertToFriendlyTime(fishList.get(position).date_time);
        holder.time.setText(convertToFriendlyTime);

        // "synced" hides the status icon, "failed" shows the record icon, and any other state,
        // including "incomplete", shows the blue dot.
        if(fishList.get(position).synced.equals("synced")) {
            holder.action_imageview.setVisibility(View.GONE);
        } else if(fishList.get(position).synced.equals("failed")){
            holder.action_imageview.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.record));
            holder.action_imageview.setVisibility(View.VISIBLE);
        }  else {
            holder.action_imageview.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bluedot));

            holder.action_imageview.setVisibility(View.VISIBLE);
        }

        // In-bag catches get dark text and a white card. Other catches are greyed out. Both
        // branches set every colour because views are recycled.
        if(fishList.get(position).inBag) {
            holder.weight.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.time.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.name.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_white_bg_with_left_border));
            holder.angler.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            holder.points.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            holder.time_layout2.setBackgroundColor(context.getResources().getColor(android.R.color.white));

        } else {
            holder.weight.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            holder.time.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            holder.name.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_light_grey_bg));
            holder.angler.setTextColor(context.getResources().getColor(R.color.light_gray_text));
            holder.points.setTextColor(context.getResources().getColor(R.color.light_gray_text));
            holder.time_layout2.setBackgroundColor(context.getResources().getColor(R.color.white_like_grey));

        }

        // Runs after the in-bag styling so its orange border overrides that background. It flags
        // catches that have zero weight and zero angler id, or an empty, non-null angler name, and
        // blanks the weight and points.
        if ((fishList.get(position).weight == 0 && fishList.get(position).angler_id == 0) || (fishList.get(position).angler != null && fishList.get(position).angler.isEmpty())){
            holder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_orange_border));
            holder.weight.setText("");
            holder.points.setText("");
        }

        // While a sync runs, sponsor visibility is not recomputed and keeps whatever the recycled
        // view last had.
        if (!MyNet.isSyncing) {
            randomLoadSponsors(fishList, position, holder);
        }

        // The last row gets 32dp of bottom padding instead of 6dp.
        if (position == getCount() - 1) {
            holder.parent_container.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(32));
        } else {
            holder.parent_container.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(6));
        }

        // A syncing catch in "removed" state shows the indeterminate loader. Other syncing catches
        // show upload_progress on the donut. A compressing catch shows the loader. All other rows
        // hide both.
        if (fishList.get(position).isSyncing) {
            if (fishList.get(position).synced.equals("removed")) {
                holder.loading_view.setVisibility(View.VISIBLE);
                holder.donutProgress.setVisibility(View.GONE);
            } else {
                holder.loading_view.setVisibility(View.GONE);
                holder.donutProgress.setVisibility(View.VISIBLE);
                holder.donutProgress.setProgress(fishList.get(position).upload_progress);
            }
            holder.action_imageview.setVisibility(View.GONE);
        } else if (fishList.get(position).isCompressing){
            holder.action_imageview.setVisibility(View.GONE);
            holder.loading_view.setVisibility(View.VISIBLE);
            holder.donutProgress.setVisibility(View.GONE);
        } else {
            holder.loading_view.setVisibility(View.GONE);
            holder.donutProgress.setVisibility(View.GONE);
        }

        // position is captured when the row is bound. A click after the list changes but before
        // the row is rebound reads whatever catch is now at that index.
        view.setOnClickListener(v -> {
            Intent fishDetail = new Intent(context, FishDetailActivity.class);
            fishDetail.putExtra("edit", true);
            fishDetail.putExtra("video", fishList.get(position).video);
            fishDetail.putExtra("angler", fishList.get(position).angler);
            fishDetail.putExtra("anglerid", fishList.get(position).angler_id);
            fishDetail.putExtra("weight", fishList.get(position).weight);
            fishDetail.putExtra("latitude", fishList.get(position).latitude);
            fishDetail.putExtra("longitude", fishList.get(position).longitude);
            fishDetail.putExtra("date_time", fishList.get(position).date_time);
            fishDetail.putExtra("guid", fishList.get(position).guid);
            fishDetail.putExtra("remote_video", fishList.get(position).remote_video);
            fishDetail.putExtra("remote_photo", fishList.get(position).remote_photo);
            fishDetail.putExtra("speciesId", fishList.get(position).speciesId);
            fishDetail.putExtra("Species", fishList.get(position).species);
            fishDetail.putExtra("lodgeId", fishList.get(position).lodgeId);
            fishDetail.putExtra("synced", fishList.get(position).synced);
            // Sends the band label for every catch, even when size bands are off.
            fishDetail.putExtra("SizeBands", Overview.getBandFromSize(fishList.get(position).weight));

            context.startActivity(fishDetail);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
        });

        return view;
    }

    @Override
    public View getHeaderView(final int position, View view, ViewGroup parent) {
        // Builds the header for the day of the catch at position. Each bind runs several Realm
        // queries, one per species and one per angler-species pair when limits apply, so its cost
        // grows with species and angler counts.
        final HeaderViewHolder holder;

        if (view == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.row_mynet_header, parent, false);

            holder.date = (TextView) view.findViewById(R.id.date);
            holder.total_weight= (TextView) view.findViewById(R.id.total_weight);
            holder.day_count = (TextView) view.findViewById(R.id.day_count);
            holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // The date part of date_time, with dashes removed, must parse as a long, or parseLong
        // throws NumberFormatException.
        header_id = Long.parseLong(Utils.stripOutTime(fishList.get(position).date_time).replace("-", ""));
        holder.date.setText(Utils.convertDateToFriendly(fishList.get(position).date_time));

        double points = 0.0;
        // Reads the day's catches for the current team from the database, not from fishList, so
        // the totals include catches that are not in this list.
        RealmResults<zwee.ly.database.Fish> fishs = MyApplication.realm.where(zwee.ly.database.Fish.class)
                .equalTo("friendly_date", fishList.get(position).friendly_date)
                .equalTo("teamId", MyApplication.teamId).findAll().sort("date_time");

        // Holds the sum of points of in-bag catches within the tournament dates. It is later
        // scaled by the species count and raised by team limit bonuses. day_count counts those
        // same catches.
        double multiplier = 0.0;
        int day_count = 0;
        List<Integer> speciesIdsList = new ArrayList<>();
        int sizeOfFishs = fishs.size();
        for(int i = 0; i < sizeOfFishs; i++){
            if (isFromCurrentTournament(fishs.get(i).getDate_time())) {
                if (fishs.get(i).isInBag()) {
                    multiplier += fishs.get(i).getPoints();
                    day_count++;
                    if (!speciesIdsList.contains(fishs.get(i).getSpeciesId())) {
                        speciesIdsList.add(fishs.get(i).getSpeciesId());
                    }
                }
            }
        }

        // With both flags on, the day's in-bag points are multiplied by the number of distinct
        // species among them. For example, catches worth 1.5 and 2.0 from two species give (1.5 +
        // 2.0) × 2 = 7.0.
        if (MyApplication.species_multiplier && MyApplication.species_multiplier_per_day) {
            multiplier *= speciesIdsList.size();
        }

        // Team-level limits apply per day. For each species, the query counts the team's catches
        // that day at or above the minimum weight, in or out of the bag. Limit bonuses are added
        // to multiplier after the species scaling, so they are not multiplied.
        if (MyApplication.limits == 2 && MyApplication.limits_per_day) {
            for (int j = 0; j < fSpecies.size(); j++) {
                RealmResults<zwee.ly.database.Fish> teamFishList = MyApplication.realm.where(zwee.ly.database.Fish.class)
                        .equalTo("teamId", MyApplication.teamId)
                        .equalTo("friendly_date", fishList.get(position).friendly_date)
                        .equalTo("speciesId", fSpecies.get(j).getSpeciesId())
                        .greaterThanOrEqualTo("weight", fSpecies.get(j).realmGet$minimum()).findAll();
                if (teamFishList.size() >= fSpecies.get(j).realmGet$bag_limit()) {
                    multiplier += fSpecies.get(j).realmGet$limit_bonus_points();
                }

                if (teamFishList.size() > 0) {
                    points += fSpecies.get(j).realmGet$bonus_points();
                }
            }
            // The all-species bonus is added once for the day when the team has caught every
            // species.
            if (Utils.hasTeamCaughtAllSpeciesForDay(fishList.get(position).friendly_date)) {
                multiplier += MyApplication.allSpeciesLimitBonus;
            }
        }

        // Angler-level limits are scored for each of the team's anglers, and every bonus is added
        // to points.
        RealmResults<Anglers> anglers = MyApplication.realm.where(Anglers.class)
                .equalTo("teamId", MyApplication.teamId).findAll();
        for (int k = 0; k < anglers.size(); k++) {
            if(MyApplication.limits == 1) {
                // Per-day mode limits each query to this header's friendly_date.
                if (MyApplication.limits_per_day) {
                    for (int j = 0; j < fSpecies.size(); j++) {
                        RealmResults<zwee.ly.database.Fish> teamAnglerFishList = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                .equalTo("angler_id", anglers.get(k).getId())
                                .equalTo("teamId", MyApplication.teamId)
                                .equalTo("friendly_date", fishList.get(position).friendly_date)
                                .equalTo("speciesId", fSpecies.get(j).getSpeciesId())
                                .greaterThanOrEqualTo("weight", fSpecies.get(j).realmGet$minimum()).findAll();
                        if (teamAnglerFishList.size() >= fSpecies.get(j).realmGet$bag_limit()) {
                            points += fSpecies.get(j).realmGet$limit_bonus_points();
                        }

                        if (teamAnglerFishList.size() > 0) {
                            points += fSpecies.get(j).realmGet$bonus_points();
                        }
                    }
                    if (Utils.hasAnglerCaughtAllSpeciesForDay(fishList.get(position).friendly_date, anglers.get(k))) {
                        points += MyApplication.allSpeciesLimitBonus;
                    }
                } else {
                    // Whole-event mode counts an angler's catches on any date, but only those
                    // within the required dates count toward the bag limit. For example, with a
                    // bag limit of 3, three qualifying catches earn that species' limit bonus.
                    int completed_species_limit = 0;

                    for (int j = 0; j < fSpecies.size(); j++) {
                        RealmResults<zwee.ly.database.Fish> teamAnglerFishList = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                .equalTo("angler_id", anglers.get(k).getId())
                                .equalTo("teamId", MyApplication.teamId)
                                .equalTo("speciesId", fSpecies.get(j).getSpeciesId())
                                .greaterThanOrEqualTo("weight", fSpecies.get(j).realmGet$minimum()).findAll();

                        int validCatchesCount = 0;
                        for (int i = 0; i < teamAnglerFishList.size(); i++) {
                            if (Utils.isWithinRequiredDates(teamAnglerFishList.get(i).getDate_time())) {
                                validCatchesCount++;
                            }
                        }
                        if (validCatchesCount >= fSpecies.get(j).realmGet$bag_limit()) {
                            completed_species_limit++;
                            points += fSpecies.get(j).realmGet$limit_bonus_points();
                        }

                        if (teamAnglerFishList.size() > 0) {
                            points += fSpecies.get(j).realmGet$bonus_points();
                        }
                    }
                    // The all-species bonus requires every species' limit to be met. With an empty
                    // species list, 0 == 0 also grants it.
                    if (completed_species_limit == fSpecies.size()) {
                        points += MyApplication.allSpeciesLimitBonus;
                    }
                }
            }
        }

        holder.day_count.setText("" + day_count);

        // The header shows the combined total to three decimals. day_count shows only in-bag
        // catches within the tournament dates.
        String pts = String.format("%.3f", multiplier + points) + " pts";
        holder.total_weight.setText(pts);

        holder.parent_container.setPadding(0, 0, 0, dpToPx(6));

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose date parts match share an id, so the sticky list groups them under one
        // header.
        header_id = Long.parseLong(Utils.stripOutTime(fishList.get(position).date_time).replace("-", ""));
        return header_id;
    }

    /**
     * Converts dp to pixels using the screen's physical vertical dpi over the 160 baseline, not
     * the density bucket. For example, at 320 ydpi, 16dp becomes 32px.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Checks whether a date falls within the tournament start and end dates, inclusive. A parse
     * failure is logged and returns false.
     */
    public boolean isFromCurrentTournament(String experience_date) {
        // SimpleDateFormat.parse reads only a leading date, so a value with a time appended after
        // the date still parses.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        boolean isFromCurrentTournament = false;
        try {
            Date startTournament = dateFormat.parse(MyApplication.tournament_start_date);
            Date endTournament = dateFormat.parse(MyApplication.tournament_end_date);
            Date experienceDate = dateFormat.parse(experience_date);
            int dayOne = startTournament.compareTo(experienceDate);
            int dayTwo = experienceDate.compareTo(endTournament);
            // Date.compareTo returns -1, 0 or 1. With start before or equal to the date and the
            // date before or equal to end, both values are at most 0 and the product is at least
            // 0. A date before start gives 1 × -1 = -1, which is false.
            if ((dayOne) * (dayTwo) >= 0) {
                isFromCurrentTournament = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isFromCurrentTournament;
    }
}
