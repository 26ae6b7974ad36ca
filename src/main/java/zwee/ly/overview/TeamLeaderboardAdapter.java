/*
 * Shows a ranked list of anglers with one row each, read straight from the caller's list, so
 * changes to that list appear once the adapter is notified. getView reuses rows through the
 * ViewHolder stored in each view's tag. Text is shrunk once, at inflation, on narrow screens, and
 * each row is filled with rank, name, count and points. dpToPx turns fixed dp padding into pixels,
 * and the last row gets extra bottom space. The rank is just position plus one, so the ranking
 * order comes entirely from the order the caller supplies.
 */
package zwee.ly.overview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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

public class TeamLeaderboardAdapter extends BaseAdapter {

	/**
	 * The context supplies resources for dpToPx, and the activity supplies window metrics for the
	 * screen-width check in getView.
	 */
	Context context;
	LayoutInflater inflater;
	private List<Angler> anglerList = null;
	private ArrayList<Angler> arraylist;
	String objectID;
	Activity activity;

	public TeamLeaderboardAdapter(Context context, List<Angler> anglerList, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.anglerList = anglerList;
		inflater = LayoutInflater.from(context);
		this.arraylist = new ArrayList<Angler>();
		this.arraylist.addAll(anglerList);

	}

	/**
	 * Holds a row's views so findViewById runs only when a row is first inflated, not each time it
	 * is reused.
	 */
	public class ViewHolder {
		TextView position;
		TextView name;
		TextView total_count;
		RelativeLayout container;
		RelativeLayout parent_container;
		TextView total_weight;
		
	}

	@Override
	public int getCount() {
		// Counts, getItem and getView all use the caller's list, not the arraylist copy.
		return anglerList.size();
	}

	@Override
	public Object getItem(int position) {
		return anglerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an angler if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_results, null);

			holder.position = (TextView) view.findViewById(R.id.position);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.total_count = (TextView) view.findViewById(R.id.total_count);
			holder.total_weight = (TextView) view.findViewById(R.id.total_weight);
			holder.container = (RelativeLayout) view.findViewById(R.id.container);
			holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			// The width is in pixels and is checked only on inflation; reused rows keep their
			// sizes. For example, a 720-px-wide portrait screen gets the smaller sizes, while a
			// 1080-px-wide one keeps the layout's.
			if (width <= 720) {
				holder.position.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				holder.total_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
				holder.total_weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Position 0 is shown as rank "1".
		holder.position.setText(position + 1 + "");

		holder.name.setText(anglerList.get(position).name);
		holder.total_count.setText(anglerList.get(position).total_count + "");
		// total_points is shown with three decimals, so 2.5 becomes "2.500". The default locale
		// sets the decimal separator.
		holder.total_weight.setText(String.format("%.3f", anglerList.get(position).total_points) + "");

		// Both branches set padding because a recycled view that was the last row would otherwise
		// keep its 48 dp bottom padding. At density 2 that is 96 px.
		if(position==getCount()-1){
			holder.parent_container.setPadding(dpToPx(16),dpToPx(8), dpToPx(16),dpToPx(48));
		}else{
			holder.parent_container.setPadding(dpToPx(16),dpToPx(8), dpToPx(16),0);
		}

		return view;
	}

	/**
	 * Converts dp to pixels
	 * @param dp size in dp
	 * @return size in px
	 */
	public int dpToPx(float dp) {
		// Scales by the logical density; at a density of 2, 16 dp gives 32 px.
		Resources r = context.getResources();
		return Math.round(dp * r.getDisplayMetrics().density);
	}

}
