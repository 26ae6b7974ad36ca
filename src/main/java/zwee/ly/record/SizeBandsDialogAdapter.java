/*
 * Binds size-band models to RecyclerView rows: each row shows the model's color text in
 * R.id.color. A tap on the row's container hands that model to the SizeBandsListener given to the
 * constructor. The adapter keeps the caller's list by reference, so the caller must call the
 * notify methods after changing it.
 */
package zwee.ly.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.keepnet.pro.R;

import java.util.ArrayList;
import java.util.List;

public class SizeBandsDialogAdapter extends RecyclerView.Adapter<SizeBandsDialogAdapter.FeedModelViewHolder> {

    /**
     * This empty list is always replaced by the constructor's argument.
     */
    private List<SizeBandsModel> categoryList = new ArrayList();
    private Context mContext;
    private SizeBandsListener categoryListener;

    public SizeBandsDialogAdapter(List<SizeBandsModel> categoryList, Context mContext, SizeBandsListener categoryListener) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        this.categoryListener = categoryListener;
    }

    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated against the parent with attachToRoot false, so its layout params
        // come from the RecyclerView while the RecyclerView itself adds the view.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_size_bands, viewGroup, false);
        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FeedModelViewHolder holder, int position) {

        // Captured as final so the click listener created in this bind reports this exact model;
        // binding the holder again replaces the listener.
        final SizeBandsModel categoryModel = categoryList.get(position);
        holder.name.setText(categoryModel.getColor());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryListener.onClick(categoryModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size each time, so it reflects the caller's changes once
        // they are notified.
        return categoryList.size();
    }

    /**
     * Looks up the name and container views once per row, so binding does not search the view tree
     * again.
     */
    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private View categoryView;
        private TextView name;
        private RelativeLayout container;

        public FeedModelViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.color);
            container = (RelativeLayout) v.findViewById(R.id.container);

            categoryView = v;
        }
    }

}
