/*
 * Backs a list of one day's catches: each row shows the angler, the weight, the catch time and a
 * thumbnail drawable taken from fishList at that position. getView reuses rows through a
 * ViewHolder stored as the view tag. It wires a play button that opens video playback, and an
 * options menu that either opens the edit screen with the record's fields or, after confirmation,
 * deletes the matching Realm records by guid. After a delete it asks the owning screen to refresh
 * and sets the shared MyApplication.refreshListings flag. Small helpers format date strings and
 * open a file through a chooser.
 */
package zwee.ly.listings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.Fish;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.record.Add;
import zwee.ly.video.VideoActivity;

public class SingleDayAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Held by reference, not copied, so count, items and rows always read the caller's current
     * list.
     */
    private java.util.List<Fish> fishList = null;
    /**
     * Snapshot of the entries taken at construction; later changes to fishList do not reach it.
     */
    private ArrayList<Fish> arraylist = null;
    Context context;
    /**
     * Owning screen, whose refresh() is called after a delete.
     */
    SingleDayListings singleDayListingsActivity;
    /**
     * Used only for overridePendingTransition right after starting another screen.
     */
    Activity activity;
    String objectID;

    public SingleDayAdapter(Context context, java.util.List<Fish> fishList, Activity activity, SingleDayListings singleDayListingsActivity) {
        this.context = context;
        this.fishList = fishList;
        this.activity = activity;
        this.singleDayListingsActivity = singleDayListingsActivity;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Fish>();
        this.arraylist.addAll(fishList);
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        TextView name;
        TextView length;
        TextView time;
        ImageView options_imageView;
        ImageView play_button;
        ImageView videoView;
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
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_fish, null);
            // Locate the views in row_fish.xml
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.length = (TextView) view.findViewById(R.id.length);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.videoView = (ImageView) view.findViewById(R.id.video);
            holder.options_imageView = (ImageView) view.findViewById(R.id.options);
            holder.play_button = (ImageView) view.findViewById(R.id.play);
            view.setTag(holder);
        } else {
            // A recycled view must have come from this method with a ViewHolder tag, or this cast
            // fails.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Set the results into the views
        holder.name.setText((fishList.get(position).angler));
        // String concatenation turns the weight into text, so setText receives a string whatever
        // the field's type.
        holder.length.setText("" + fishList.get(position).weight);
        holder.time.setText(Utils.convertTime(fishList.get(position).date_time));
        holder.videoView.setImageDrawable(fishList.get(position).bitmapDrawable);

        // Listeners are replaced on every getView call and capture this call's position, so a
        // recycled row acts on the item it now shows.
        holder.play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, VideoActivity.class);
                // VideoActivity plays the stored video, or else the server's copy.
                intent.putExtra("video", fishList.get(position).video);
                intent.putExtra("remote_video", fishList.get(position).remote_video);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        });


        holder.options_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                PopupMenu popup = new PopupMenu(context, holder.options_imageView);
                popup.inflate(R.menu.menu_fish);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Only the edit and delete ids are handled; any other menu item does
                        // nothing.
                        switch (menuItem.getItemId())
                        {
                            case R.id.edit:
                                // The edit screen gets the record's fields as extras, so it needs
                                // no lookup of its own to fill its form.
                                Intent intent = new Intent(context, Add.class);
                                // Add opens in edit mode, and the record is identified by guid.
                                intent.putExtra("edit", true);
                                intent.putExtra("video", fishList.get(position).video);
                                intent.putExtra("angler", fishList.get(position).angler);
                                intent.putExtra("anglerid", fishList.get(position).angler_id);
                                intent.putExtra("weight", fishList.get(position).weight);
                                intent.putExtra("guid", fishList.get(position).guid);
                                intent.putExtra("speciesId", fishList.get(position).speciesId);
                                context.startActivity(intent);
                                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                                break;
                            case R.id.delete:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                builder.setTitle("Delete");
                                // The builder makes the dialog non-cancelable, but the dialog is
                                // made cancelable again after it is shown, so that later call
                                // decides the final behaviour.
                                builder.setMessage("Are you sure you want to delete this fish caught by " + fishList.get(position).angler + "?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Deletion matches on the guid, so only this
                                                // fish's record is removed.
                                                RealmResults<zwee.ly.database.Fish> fish = MyApplication.realm.where(zwee.ly.database.Fish.class)
                                                        .equalTo("guid", fishList.get(position).guid)
                                                        .findAll();
                                                // Realm deletes must run inside a write transaction;
                                                // if the guid query matched nothing, the delete
                                                // removes nothing.
                                                MyApplication.realm.beginTransaction();
                                                fish.deleteAllFromRealm();
                                                MyApplication.realm.commitTransaction();

                                                // refresh redraws this day's list, while the flag
                                                // lets other listing screens know that they must
                                                // reload.
                                                singleDayListingsActivity.refresh();
                                                MyApplication.refreshListings = true;
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Cancel only closes the dialog; no record is
                                                // touched.
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert11 = builder.create();

                                // show alert
                                alert11.show();
                                alert11.setCancelable(true);
                                break;
                        }
                        // Returns false for every item, including the handled ones.
                        return false;
                    }
                });
                popup.show(); //showing popup menu
            }
        });

        return view;
    }

    public String convertMonth(String date) {
        // Parses the string into a date first, then formats it as a friendly month; convertDate
        // below does the same with the friendly date format.
        return Utils.formatDateAsFriendlyMonthString(Utils.formatStringAsDate(date));
    }

    public String convertDate(String date) {
        return Utils.formatDateAsFriendlyDateString(Utils.formatStringAsDate(date));
    }

    public void OpenMediaFile(File f, String file_type) {
        // Builds a view intent with the file's URI and the given MIME type, then wraps it in a
        // chooser titled "Open File".
        Intent myintent = new Intent(Intent.ACTION_VIEW);
        myintent.setDataAndType(Uri.fromFile(f), file_type);
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent j = Intent.createChooser(myintent, "Open File");
        try {
            context.startActivity(j);
        } catch (ActivityNotFoundException e) {
            // no Activity to handle this kind of files
        }
    }
}
