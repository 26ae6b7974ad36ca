/*
 * Adapts per-day catch summaries for a list. Each row shows the fish count, the total weight, and
 * a day and month parsed from date_time through Utils. Tapping a row opens SingleDayListings with
 * that day's friendly_date. The launch uses the context, and the slide animation is set on the
 * activity passed to the constructor.
 */
package zwee.ly.listings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.keepnet.pro.R;

import java.util.ArrayList;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.FishByDate;

public class FishbyDateAdapter extends BaseAdapter {
    String objectID;
    Context context;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Held by reference: counts, items and bindings all read this list.
     */
    private java.util.List<FishByDate> fishList = null;
    private ArrayList<FishByDate> arraylist = null;

    public FishbyDateAdapter(Context context, java.util.List<FishByDate> fishList, Activity activity) {
        this.context = context;
        this.fishList = fishList;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(fishList);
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so view lookups happen only on
        // first inflation.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_fish_by_date, null);
            holder.fish_count = view.findViewById(R.id.fish_count);
            holder.total_length = view.findViewById(R.id.length);
            holder.date = view.findViewById(R.id.date);
            holder.month = view.findViewById(R.id.month);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Appends the unit to the count, so 3 is shown as "3 fish".
        holder.fish_count.setText(fishList.get(position).fish_count + " fish");
        holder.date.setText(convertDate(fishList.get(position).date_time));
        holder.month.setText(convertMonth(fishList.get(position).date_time));
        // total_weight is shown in the view held as total_length; appending "" turns the number
        // into text.
        holder.total_length.setText(fishList.get(position).total_weight + "");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only friendly_date is passed, so SingleDayListings receives the day but not the
                // row's other values.
                Intent intent = new Intent(context, SingleDayListings.class);
                intent.putExtra("friendly_date", fishList.get(position).friendly_date);
                context.startActivity(intent);

                // Set right after the start call, so the new screen slides in from the right.
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        });

        return view;
    }

    /**
     * The same date_time string is parsed separately by convertMonth and by convertDate, once for
     * each row.
     */
    public String convertMonth(String date) {
        return Utils.formatDateAsFriendlyMonthString(Utils.formatStringAsDate(date));
    }

    public String convertDate(String date) {
        return Utils.formatDateAsFriendlyDateString(Utils.formatStringAsDate(date));
    }

    /**
     * Caches a row's four text views in the row's tag.
     */
    public class ViewHolder {
        TextView fish_count;
        TextView date;
        TextView month;
        TextView total_length;
    }
}
