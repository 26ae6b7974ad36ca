/*
 * Adapts a list of species to list rows that show only each species' title. The constructor copies
 * the given items into its own list, so later changes to the caller's list do not change the rows.
 * Row views are inflated once and then reused through a tag-stored holder, and item ids are simply
 * row positions.
 */
package zwee.ly.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.keepnet.pro.R;

import java.util.ArrayList;
import java.util.List;

import zwee.ly.database.Spec;

public class AddSpeciesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Spec> arrayList;

    AddSpeciesAdapter(Context context, List<Spec> rowItems) {
        inflater = LayoutInflater.from(context);
        this.arrayList  = new ArrayList<Spec>();
        this.arrayList.addAll(rowItems);
    }

    public class ViewHolder {
        TextView title;
        RelativeLayout parent_container;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        // The item is read before the recycle check so both new and reused rows are bound the same
        // way.
        Spec item = arrayList.get(position);


        // A null view means no recycled row is available, so the layout is inflated and its
        // children looked up once and kept in the holder.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_add_species, null);

            holder.title = (TextView) view.findViewById(R.id.title);
            holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the title is bound; the container reference is looked up but not written here.
        holder.title.setText(item.realmGet$title());

        return view;
    }

}
