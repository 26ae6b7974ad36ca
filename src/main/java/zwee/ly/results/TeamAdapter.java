/*
 * A ListView adapter that shows a ranked list of teams, one row each with rank, name, count and
 * points, and opens AnglersListActivity for the team whose row is tapped. Rows are recycled
 * through a ViewHolder kept as the view's tag, so child lookups and the small-screen text sizing
 * happen only when a row is first inflated. While binding, randomLoadSponsors decides which rows
 * carry a sponsor banner. That banner is a random Sponsors record read from the shared Realm
 * instance, decoded from Base64, and clickable to open the sponsor's link.
 */
package zwee.ly.results;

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

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import zwee.ly.dao.Team;
import zwee.ly.database.Sponsors;
import zwee.ly.keepnet.MyApplication;

public class TeamAdapter extends BaseAdapter {
    Context context;
    private List<Team> teamsList = null;
    Activity activity;
    LayoutInflater inflater;
    private ArrayList<Team> arraylist;

    public TeamAdapter(Context context, List<Team> teamsList, Activity activity) {
        this.context = context;
        this.teamsList = teamsList;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Team>();
        this.arraylist.addAll(teamsList);

    }
    /**
     * Holds the row's child views so a recycled row is rebound without calling findViewById again.
     */
    public class ViewHolder{
        TextView position,name,total_count,total_weight;
        RelativeLayout parent_container;
        ImageView sponsorImage;
    }

    @Override
    public int getCount() {
        return teamsList.size();
    }

    @Override
    public Object getItem(int position) {
        return teamsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it refers to a different team if the list changes.
        return position ;
    }

    String objectID;


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_results, null);
            holder.position = (TextView) view.findViewById(R.id.position);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.total_count = (TextView) view.findViewById(R.id.total_count);
            holder.total_weight = (TextView) view.findViewById(R.id.total_weight);
            holder.parent_container = (RelativeLayout)view.findViewById(R.id.parent_container);
            holder.sponsorImage = (ImageView)view.findViewById(R.id.sponsor_image);

            // The width is in physical pixels, not dp, and is checked only at inflation; a
            // recycled row keeps the text sizes it was given then.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            if (width<=720){
                holder.position.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f);
                holder.total_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11f);
                holder.total_weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // For a non-empty list every branch either shows or hides the banner, so a recycled row
        // never keeps the previous row's visibility.
        randomLoadSponsors(teamsList,position,holder);

        // The rank is the 1-based list index, so it is only correct if teamsList is already in
        // ranking order.
        holder.position.setText(""+(position+1));
        holder.name.setText(teamsList.get(position).name);
        holder.total_count.setText(""+teamsList.get(position).total_count);
        // Uses the default locale with three decimals, e.g. 12.5 becomes "12.500", or "12,500" in
        // locales that use a decimal comma.
        holder.total_weight.setText(String.format("%.3f", teamsList.get(position).total_points));

        // The last row gets 80 dp of extra bottom space. The else branch resets it to 0 because a
        // recycled view may have been the last row before.
        if(position==getCount()-1)
            holder.parent_container.setPadding(dpToPx(16),dpToPx(6),dpToPx(16),dpToPx(80));
        else
            holder.parent_container.setPadding(dpToPx(16),dpToPx(6),dpToPx(16),dpToPx(0));


        // Listen for listView click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is set on each bind and captures this bind's position, so a
                // recycled row opens its current team.
                Intent mainIntent = new Intent(context, AnglersListActivity.class);
                mainIntent.putExtra("teamid", teamsList.get(position).id);
                mainIntent.putExtra("Team",teamsList.get(position).name);

                context.startActivity(mainIntent);
                // Called right after startActivity so the new screen slides in from the right
                // while this one holds.
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        });
        return view;
    }
    /**
     * Uses the logical density. Example: 16 dp at a density of 2 gives 32 px.
     */
    public int dpToPx(float dp) {
        float screenPixelDensity = context.getResources().getDisplayMetrics().density;
        float px = dp * screenPixelDensity;
        // Rounds to the nearest pixel, e.g. 6 dp at density 1.5 gives 9 px, and 16 dp at 1.33
        // gives 21.28, which rounds to 21.
        return Math.round(px);
    }

    /**
     * Runs a fresh query each call; the loop in getSponsor calls it twice per iteration.
     */
    private RealmResults<Sponsors> getSponsorList() {
        RealmResults<Sponsors> realmResults = MyApplication.realm.where(Sponsors.class).findAll();
        return realmResults;
    }

    /**
     * Collects every sponsor id and picks one at random. With no sponsors, nextInt(0) throws, the
     * exception is swallowed and id stays 0. The second lookup then returns null when nothing
     * matches that id.
     */
    private Sponsors getSponsor() {
        int id = 0;
        try {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < getSponsorList().size(); i++) {
                list.add(getSponsorList().get(i).getId());
            }
            id = list.get(new Random().nextInt(list.size()));
        }catch (Exception e){
        }
        Sponsors sponsors = null;
        try {
            // get(0) throws when no record has this Id, and that is turned into a null result.
            sponsors = MyApplication.realm.where(Sponsors.class).equalTo("Id", id).findAll().get(0);
        }catch (Exception e){
            sponsors = null;
        }
        return sponsors;
    }

    /**
     * The banner is made visible first, so any failure in the try hides it again: a null sponsor,
     * bad Base64 or a null link all land in the catch.
     */
    private void displaySponsorImage(final ViewHolder holder) {
        try {
            holder.sponsorImage.setVisibility(View.VISIBLE);
            Sponsors sponsors = getSponsor();
            byte[] image = Base64.decode(sponsors.getLeaderBoard(), Base64.DEFAULT);
            Bitmap bm = BitmapFactory.decodeByteArray(image, 0, image.length);
            holder.sponsorImage.setImageBitmap(bm);
                final Uri uri = Uri.parse(sponsors.getLink());
            // A link without an authority, such as one with no scheme and host, gets no click
            // handler, and a recycled row's earlier handler is cleared.
            if (uri.getAuthority() != null) {
                holder.sponsorImage.findViewById(R.id.sponsor_image).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.sponsorImage.findViewById(R.id.sponsor_image).setOnClickListener(null);
            }
        } catch (Exception e) {
            holder.sponsorImage.setVisibility(View.GONE);
        }
    }
    /**
     * With 1 to 4 teams the banner goes only on the last row (position size-1). With more than 4
     * teams it goes on every fifth row. Each bind picks a new random sponsor, so a row scrolled
     * back into view may show a different one.
     */
    private void randomLoadSponsors(List<Team> teamsList, int position, ViewHolder holder) {
        if(teamsList.size() > 0){

            if(teamsList.size() == 1) {
                if (position == 0) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }
            }else if (teamsList.size() == 2) {
                if (position == 1) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }
            } else if (teamsList.size() == 3) {
                if (position == 2) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }
            } else if (teamsList.size() == 4) {
                if (position == 3) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }
            }
            else if(teamsList.size() > 4)
            {
                // Positions 4, 9, 14 and so on, i.e. displayed ranks 5, 10 and 15. With 12 teams,
                // ranks 5 and 10 get a banner.
                if(position%5==4){
                    displaySponsorImage(holder);
                }
                else{
                    holder.sponsorImage.setVisibility(View.GONE);
                }
            }
        }
    }
}
