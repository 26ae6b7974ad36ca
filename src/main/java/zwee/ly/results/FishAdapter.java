/*
 * Turns a list of Fish into rows for a sticky-header list, with one header for each run of rows
 * that share a speciesId. Each row shows the catch time, the size or a size band, and the points,
 * styled as either bagged or not bagged. Each header shows the species title with the count and
 * summed points of that species' bagged fish, counted across the whole list. The adapter reads the
 * caller's list directly, so rows of one species must be adjacent, as AnglerFishActivity arranges
 * by sorting on species title. View holders cache the child views of recycled rows and headers.
 */
package zwee.ly.results;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.keepnet.pro.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.Fish;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.overview.Overview;

public class FishAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * The caller's list itself, not a copy. The count, the rows and the headers all read it.
     */
    private List<Fish> fishList = null;
    private ArrayList<Fish> arraylist = null;
    Context context;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Overwritten by every getHeaderView and getHeaderId call, so it only holds the species id
     * looked up most recently.
     */
    long header_id;
    String objectID;


    public FishAdapter(Context context, List<Fish> fishList, Activity activity) {
        this.context = context;
        this.fishList = fishList;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Fish>();
        this.arraylist.addAll(fishList);
    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView name, weight, points, time;
        RelativeLayout container, time_layout2, points_layout2, parent_container;
    }

    @Override
    public int getCount() {
        return fishList.size();
    }

    @Override
    public Object getItem(int position) {
        return fishList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot, not to a fish.
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means a fresh row; otherwise a recycled row is reused with its holder.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_angler_fish, null);
            // Locate the views in the row layout
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.points = (TextView) view.findViewById(R.id.points);
            holder.weight = (TextView) view.findViewById(R.id.weight);
            holder.container = (RelativeLayout) view.findViewById(R.id.container);
            holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);
            holder.points_layout2 = (RelativeLayout) view.findViewById(R.id.points_layout2);
            holder.time_layout2 = (RelativeLayout) view.findViewById(R.id.time_layout2);
            holder.time = (TextView) view.findViewById(R.id.time);

            // Smaller text on narrow screens
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Compares raw pixels: a 720-pixel-wide screen gets 13dip text, while 1080 keeps the
            // layout's size. The size is set only when a row is inflated, and recycled rows keep
            // it.
            if (metrics.widthPixels <= 720) {
                holder.points.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            }


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.name.setText(Utils.convertDateToFriendly(fishList.get(position).date_time));
        // A weight of 2.5 shows as "2.500" followed by the unit. With size bands on, the band text
        // replaces it. String.format uses the default locale, so the decimal separator may be a
        // comma.
        if (!MyApplication.isSizeBands) {
            holder.weight.setText(String.format("%.3f", fishList.get(position).weight) + MyApplication.unit);
        } else {
            holder.weight.setText(Overview.getBandFromSize(fishList.get(position).weight));
        }
        holder.weight.setTypeface(MyApplication.regularTypeFace);
        holder.container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_white_bg));
        holder.points.setText(String.format("%.3f", fishList.get(position).points));
        holder.points.setTypeface(MyApplication.regularTypeFace);

        // Every colour and background is set in both branches because a recycled row may still
        // carry the other state's styling.
        if (fishList.get(position).inBag) {
            holder.weight.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.name.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.points.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_white_bg_with_left_border));
            holder.points_layout2.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.time_layout2.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.time.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            holder.weight.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            holder.name.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            holder.points.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_light_grey_bg));
            holder.points_layout2.setBackgroundColor(context.getResources().getColor(R.color.white_like_grey));
            holder.time_layout2.setBackgroundColor(context.getResources().getColor(R.color.white_like_grey));
            holder.time.setBackgroundColor(context.getResources().getColor(R.color.white_like_grey));
        }

        // The last row gets 32dp of bottom padding and the others 6dp, leaving room below the end
        // of the list.
        if (position == (getCount() - 1)) {
            holder.parent_container.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(32));
        } else {
            holder.parent_container.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(6));
        }

        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Inflated against the parent for its layout params but not attached, as the list
            // attaches header views itself.
            convertView = inflater.inflate(R.layout.row_mynet_header, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.total_weight = (TextView) convertView.findViewById(R.id.total_weight);
            holder.day_count = (TextView) convertView.findViewById(R.id.day_count);
            holder.parent_container = (RelativeLayout) convertView.findViewById(R.id.parent_container);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header's title comes from the species of the row at this position.
        header_id = fishList.get(position).speciesId;
        holder.date.setText(fishList.get(position).species);
        // Count and total the points of the bagged fish of this species
        int countCaught = 0;
        double totalCaught = 0.0;
        // Scans the whole list, not just this run, so each header costs one pass over all fish.
        // For example, three bagged Perch worth 1.5, 2.0 and 0.5 points give "3" and "4.000 pts".
        // Unbagged fish of the species are left out.
        for (int i = 0; i < fishList.size(); i++) {
            if ((fishList.get(position).speciesId == fishList.get(i).speciesId) && fishList.get(i).inBag) {
                countCaught++;
                totalCaught += fishList.get(i).points;
            }
        }
        holder.day_count.setText("" + countCaught);
        holder.total_weight.setText(String.format("%.3f",totalCaught) + " pts");
        // Fixed 6dp gap below every header.
        holder.parent_container.setPadding(0, 0, 0, dpToPx(6));
        return convertView;
    }

    // Headers group the rows by species
    @Override
    public long getHeaderId(int position) {
        // Rows with equal speciesId share a header, but only adjacent rows merge, so grouping
        // depends on the caller's sort.
        header_id = fishList.get(position).speciesId;
        return header_id;
    }

    /**
     * Cached child views of a header, stored as its tag.
     */
    class HeaderViewHolder {
        TextView date, total_weight, day_count;
        RelativeLayout parent_container;
    }

    /**
     * Scales by the logical density. For example, with a density of 2, 16dp becomes 32px.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Math.round rounds halves up: 6dp at density 1.75 is 10.5, which becomes 11px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }
}
