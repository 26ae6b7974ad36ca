/*
 * Shows anglers as a single-choice list for the Add activity. The choice is kept in each Angler's
 * selected flag, not in the adapter. A tap on an unselected row clears every flag, sets its own,
 * redraws the list, and asks the activity to check whether the form is ready. A list holding
 * exactly one angler marks that angler selected as soon as its row is drawn. The drawn rows come
 * from anglerList, the caller's list used as is.
 */
package zwee.ly.record;

import android.content.Context;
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import zwee.ly.dao.Angler;

public class AnglersAdapter extends BaseAdapter {

    Context context;

    LayoutInflater inflater;

    private List<Angler> anglerList = null;
    private ArrayList<Angler> arraylist;

    String objectID;

    /**
     * Used to read the screen width and as the Picasso context, and told when the selection
     * changes.
     */
    Add activity;

    public AnglersAdapter(Context context, List<Angler> anglerList, Add activity) {
        this.context = context;
        this.anglerList = anglerList;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Angler>();
        this.arraylist.addAll(anglerList);
        this.activity = activity;
    }

    public class ViewHolder {
        TextView angler;
        ImageView status;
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
            view = inflater.inflate(R.layout.row_angler, null);

            holder.status  = (ImageView) view.findViewById(R.id.status);
            holder.angler = (TextView) view.findViewById(R.id.angler);
            holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Screens 720 px wide or narrower get 13 dip angler text; wider screens keep the
            // layout's size.
            if (metrics.widthPixels <= 720) {
                holder.angler.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.angler.setText(anglerList.get(position).name);

        // A lone angler is marked selected while drawing, without calling checkIfFormIsReady, so
        // the activity learns of it only through its own checks.
        if(anglerList.size() == 1)
        {
            anglerList.get(position).selected = true;
        }

        // The icon is set on every bind, so a recycled row never keeps the previous angler's
        // checkbox.
        if(anglerList.get(position).selected)
        {
            Picasso.with(activity).load(R.drawable.checkboxselected).into(holder.status);
        }
        else {
            Picasso.with(activity).load(R.drawable.dot_60).into(holder.status);
        }


        // Only the last row gets 16 dp bottom padding; all others get 0, and this is reset on
        // every bind because rows are recycled.
        if (position == getCount() - 1) {
            holder.parent_container.setPadding(dpToPx(16), dpToPx(6), dpToPx(16), dpToPx(16));
        }
        else  {
            holder. parent_container.setPadding(dpToPx(16), dpToPx(6), dpToPx(16), dpToPx(0));
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the row that is already selected does nothing, so a tap can never leave
                // zero anglers selected.
                if(!anglerList.get(position).selected)
                {
                    // All flags are cleared first, so at most one angler stays selected.
                    for(int i = 0; i < getCount(); i++)
                    {
                        anglerList.get(i).selected = false;
                    }

                    anglerList.get(position).selected = true;

                    notifyDataSetChanged();

                    activity.checkIfFormIsReady();
                }
            }
        });

        return view;
    }

    /**
     * Converts using the vertical physical dpi over the default 160: at a ydpi of 320, 16 dp gives
     * round(16 × 2) = 32 px.
     */
    public int dpToPx(float dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT));
    }

}
