/*
 * List adapter that shows each size band as one row holding its color text, reusing recycled row
 * views through a ViewHolder kept in the view tag.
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

public class AddSizeBandAdapter extends BaseAdapter {

    public class ViewHolder {
        TextView title;
        RelativeLayout parent_container;
    }

    private ArrayList<SizeBandsModel> arrayList;
    private LayoutInflater inflater;

    AddSizeBandAdapter(Context context, List<SizeBandsModel> results) {
        inflater = LayoutInflater.from(context);

        this.arrayList = new ArrayList<SizeBandsModel>();
        // Copies the given bands into its own list, so later changes to the caller's list are not
        // seen by this adapter.
        this.arrayList.addAll(results);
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
        // Row ids are just positions; rows carry no stable id.
        return position;
    }

    @Override
    public View getView(int indexPosition, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final SizeBandsModel sizeBand = arrayList.get(indexPosition);

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params from the row XML root are not applied.
            convertView = inflater.inflate(R.layout.row_add_size_band, null);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.parent_container = (RelativeLayout) convertView.findViewById(R.id.parent_container);

            // set tags
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(sizeBand.getColor());

        return convertView;
    }
}
