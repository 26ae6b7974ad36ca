/*
 * Shows angler names as rows for the picker in AddAngler. The list is copied at construction, so
 * later changes to the caller's list do not appear here. Positions and ids index that copy.
 * getView reuses rows through the ViewHolder tag and sets only the name text.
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

import zwee.ly.dao.Angler;

public class AddAnglerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Angler> arrayList;

	public AddAnglerAdapter(Context context, List<Angler> list) {
		inflater = LayoutInflater.from(context);
		this.arrayList = new ArrayList<Angler>();
		this.arrayList.addAll(list);

	}

	/**
	 * Caches the row's views so a reused row skips findViewById.
	 */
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
		// The id is simply the position in the copied list.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_add_angler, null);

			holder.title = (TextView) view.findViewById(R.id.title);
			holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.title.setText(arrayList.get(position).name);

		return view;
	}

}
