/*
 * ListView adapter that shows each Angler's name in a row of row_team_members. getView uses the
 * holder pattern: a new row is inflated and its views are found once, and the holder is stored in
 * the row's tag so recycled rows reuse it. Text is shrunk on narrow screens, and the last row gets
 * extra bottom padding. Counts and items come from the list passed in, which is held by reference.
 */
package zwee.ly.settings;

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

import zwee.ly.dao.Angler;

public class TeamMembersAdapter extends BaseAdapter {

    private List<Angler> anglerList = null;
    /**
     * A separate copy of the list contents taken at construction; later changes to anglerList do
     * not reach it.
     */
    private ArrayList<Angler> arraylist;
    Context context;
    Activity activity;
    LayoutInflater inflater;
    String objectID;

    /**
     * The list must not be null, because addAll reads it here.
     */
    public TeamMembersAdapter(Context context, List<Angler> list, Activity activity) {
        this.context = context;
        this.anglerList = list;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(anglerList);
        this.activity = activity;
    }

    public class ViewHolder {
        TextView name;
        RelativeLayout parent_container;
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

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_team_members, null);
            holder.name = (TextView) view.findViewById(R.id.name);


            holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);

            // The screen width is checked only when a row is first inflated, so the text size
            // stays with that row through recycling.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            int width = metrics.widthPixels;
            // For example, a 720-pixel-wide screen gets 13dip names, while a 1080-pixel one keeps
            // the layout's size.
            if (width <= 720) {
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set the results into TextViews
        holder.name.setText(anglerList.get(position).name);

        // Padding is set in both branches because a recycled row that was once last would
        // otherwise keep its 80dp bottom padding.
        if (position == (getCount() - 1)) {
            holder.parent_container.setPadding(dpToPx(16), dpToPx(6), dpToPx(16), dpToPx(80));
        } else {
            holder.parent_container.setPadding(dpToPx(16), dpToPx(6), dpToPx(16), dpToPx(0));
        }

        return view;
    }
    public int dpToPx(float dp) {
        // Scales by the vertical physical dpi over 160, so on a 320 ydpi screen 16dp becomes 32
        // pixels.
        float px = dp * (context.getResources().getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }
}
