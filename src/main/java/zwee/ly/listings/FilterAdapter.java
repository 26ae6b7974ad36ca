/*
 * Lists angler filter entries and shows a tick on the one whose id equals the "angler_id"
 * preference. Tapping an unticked row stores its id and name in the shared preferences, then
 * closes the hosting FilterOptions with a "refresh" result. Tapping the ticked row clears both
 * preferences and leaves the screen open. The context must be a FilterOptions, because the click
 * handler casts it to that type.
 */
package zwee.ly.listings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.keepnet.pro.R;

import java.util.ArrayList;

import zwee.ly.dao.Filter;
import zwee.ly.keepnet.MyApplication;

public class FilterAdapter extends BaseAdapter {
    LayoutInflater inflater;
    String objectID;
    Context context;
    /**
     * Held by reference: all counts, items and bindings read this list, so the owner's changes
     * show after notifyDataSetChanged.
     */
    private java.util.List<Filter> filterList = null;
    private ArrayList<Filter> arraylist;

    public FilterAdapter(Context context, java.util.List<Filter> filterList) {
        this.context = context;
        this.filterList = filterList;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(filterList);
    }

    @Override
    public int getCount() {
        return filterList.size();
    }

    @Override
    public Object getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so lookups only happen when a
        // row is first inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_filter, null);
            holder.angler = view.findViewById(R.id.angler);
            holder.tick = view.findViewById(R.id.tick);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.angler.setText(filterList.get(position).angler);

        // Read on every bind, so after notifyDataSetChanged the tick follows whatever id was last
        // stored.
        String angler_id = MyApplication.prefs.getString("angler_id", "");

        if (angler_id.equals(filterList.get(position).id)) {
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.tick.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick's visibility decides the action, so a ticked row acts as a toggle that
                // clears the selection.
                if (holder.tick.getVisibility() != View.VISIBLE) {
                    final SharedPreferences.Editor editor = MyApplication.prefs.edit();
                    editor.putString("angler_id", filterList.get(position).id);
                    editor.putString("angler_title", filterList.get(position).angler);
                    // commit writes synchronously, so the new id is stored before the caller
                    // receives the refresh result and reads it.
                    editor.commit();
                    holder.tick.setVisibility(View.VISIBLE);
                    // Same "refresh" extra that FilterOptions.closeActivity sends, so the caller
                    // handles both exits alike.
                    Intent intent = new Intent();
                    intent.putExtra("result", "refresh");
                    ((FilterOptions) context).setResult(Activity.RESULT_OK, intent);
                    ((FilterOptions) context).finish();

                } else {
                    // Clearing stores empty strings rather than removing the keys.
                    final SharedPreferences.Editor editor = MyApplication.prefs.edit();
                    editor.putString("angler_id", "");
                    editor.putString("angler_title", "");
                    editor.commit();
                    holder.tick.setVisibility(View.GONE);
                }

                // Rebinds every row, so ticks left on other rows are shown or hidden again from
                // the stored id.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Caches a row's two views in the row's tag.
     */
    public class ViewHolder {
        ImageView tick;
        TextView angler;
    }
}
