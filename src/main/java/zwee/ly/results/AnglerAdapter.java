/*
 * Shows anglers as ranked rows of position, name, fish count and points, with a sponsor banner
 * inserted on selected rows. Each bind picks the rows that show a banner from the list size and
 * row position. For a banner row it queries all sponsors, chooses one at random and decodes its
 * stored image. Tapping a row opens that angler's fish list, passing the angler's id and name.
 * Because rows are recycled, every bind resets visibility, padding and click listeners that an
 * earlier row may have set.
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

import zwee.ly.dao.Angler;
import zwee.ly.database.Sponsors;
import zwee.ly.keepnet.MyApplication;

public class AnglerAdapter extends BaseAdapter {

    Context context;

    LayoutInflater inflater;

    /**
     * The list as passed in; row count, item lookup and binding all read it directly.
     */
    private List<Angler> anglerList = null;
    private ArrayList<Angler> arraylist;

    String objectID;

    Activity activity;




    public AnglerAdapter(Context context, List<Angler> anglerList, Activity activity) {
        this.context = context;
        this.anglerList  = anglerList;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Angler>();
        this.arraylist.addAll(anglerList);
        this.activity = activity;
    }

    public class ViewHolder {
        TextView position, total_count, total_weight, name;
        RelativeLayout parent_container;
        ImageView sponsorImage;
    }

    @Override
    public int getCount() {
        return anglerList.size();
    }

    @Override
    public Object getItem(int position) {
        return anglerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs a fresh query on each call, so the loop in getSponsor queries twice per sponsor.
     */
    private RealmResults<Sponsors> getSponsorList() {
        return MyApplication.realm.where(Sponsors.class).findAll();
    }

    private String sponsorImageLink;

    /**
     * Chooses a sponsor id uniformly from all stored sponsors and then fetches that sponsor. With
     * no sponsors, nextInt(0) throws, the exception is swallowed and the id stays 0; if no sponsor
     * has id 0, get(0) throws and null is returned.
     */
    private Sponsors getSponsor() {
        int randomSponsorId = 0;
        try {
            ArrayList<Integer> sponsorIds = new ArrayList<>();
            for (int i = 0; i < getSponsorList().size(); i++) {
                sponsorIds.add(getSponsorList().get(i).getId());
            }

            randomSponsorId = sponsorIds.get(new Random().nextInt(sponsorIds.size()));
        } catch (Exception e) {
        }

        try {
            return MyApplication.realm.where(Sponsors.class)
                    .equalTo("Id", randomSponsorId).findAll().get(0);

        } catch (Exception e) {
            return null;
        }

    }

    private void displaySponsorImage(ViewHolder holder) {

        try{
            // Made visible first because a recycled row may have been hidden on an earlier bind.
            holder.sponsorImage.setVisibility(View.VISIBLE);
            Sponsors sponsor = getSponsor();
            // A null sponsor or an undecodable image throws here or below, and the catch hides the
            // banner instead of showing an empty one.
            byte[] b = Base64.decode(sponsor.getLeaderBoard(), Base64.DEFAULT);

            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            holder.sponsorImage.setImageBitmap(bitmap);
            Uri uri = Uri.parse(sponsor.getLink());
            // Only a link with an authority part, such as a host, gets a click handler that opens
            // it in a viewer app.
            if(uri.getAuthority() != null)
            {
                holder.sponsorImage.findViewById(R.id.sponsor_image)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            }
                        });
            } else {
                // The listener is cleared because a recycled row may still hold the previous
                // sponsor's link.
                holder.sponsorImage.findViewById(R.id.sponsor_image).setOnClickListener(null);
            }
        }
        catch (Exception e) {
            holder.sponsorImage.setVisibility(View.GONE);
        }

    }

    /**
     * For one to four anglers the banner goes on the last row; for more it goes on every fifth
     * row. With 3 anglers only position 2 shows it; with 12, positions 4 and 9 do. An empty list
     * leaves visibility unchanged.
     */
    private void randomLoadSponsors(List<Angler> anglers, int position, ViewHolder holder) {
        if (anglers.size() > 0) {
            if (anglers.size() == 1) {

                if (position == 0) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }

            } else if (anglers.size() == 2) {
                if (position == 1) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }

            } else if (anglers.size() == 3) {
                if (position == 2) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }

            } else if (anglers.size() == 4) {
                if (position == 3) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }

            } else if (anglers.size() > 4) {
                if (position % 5 == 4) {
                    displaySponsorImage(holder);
                } else {
                    holder.sponsorImage.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        // Views are built once per recycled row, so the holder lookups and text size changes below
        // persist across rebinds.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_results, null);

            holder.position  = (TextView) view.findViewById(R.id.position);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.total_count = (TextView) view.findViewById(R.id.total_count);
            holder.total_weight = (TextView) view.findViewById(R.id.total_weight);
            holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);
            holder.sponsorImage = (ImageView) view.findViewById(R.id.sponsor_image);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Screens 720 px wide or narrower get smaller text; wider screens keep the layout's
            // sizes.
            if (metrics.widthPixels <= 720) {
                holder.position.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.total_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                holder.total_weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        randomLoadSponsors(anglerList, position, holder);

        // Ranks are shown 1-based: position 0 is labelled "1".
        holder.position.setText(""+(position+1));
        holder.name.setText(anglerList.get(position).name);
        holder.total_count.setText(""+anglerList.get(position).total_count);
        // Points get three decimals, so 12.5 shows as 12.500, with the default locale's decimal
        // separator.
        holder.total_weight.setText(String.format("%.3f", anglerList.get(position).total_points));

        // Only the last row gets 80dp of bottom space; every other row resets to 0 so a reused
        // last row does not keep it.
        if (position == getCount() - 1) {
            holder.parent_container.setPadding(dpToPx(16), dpToPx(6), dpToPx(16), dpToPx(80));
        }
        else  {
            holder. parent_container.setPadding(dpToPx(16), dpToPx(6), dpToPx(16), dpToPx(0));
        }

        // A new listener is set on each bind so it captures this row's current position rather
        // than the one it was created for.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnglerFishActivity.class);
                intent.putExtra("anglerid", anglerList.get(position).id);
                intent.putExtra("Angler", anglerList.get(position).name);

                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

            }
        });

        return view;
    }

    /**
     * Scales by the logical density: at a density of 2, 80dp becomes 160 px.
     */
    public int dpToPx(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

}
