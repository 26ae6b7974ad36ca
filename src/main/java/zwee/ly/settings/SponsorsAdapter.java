/*
 * Binds each Sponsors record to a row holding a single image, decoded from the Base64 text
 * returned by getLeaderBoard. When the record's link parses to a URI with an authority, tapping
 * the image opens it through an ACTION_VIEW intent started from the constructor's context. The
 * list is held by reference, so its size and order are whatever the caller's list holds when
 * RecyclerView asks.
 */
package zwee.ly.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.keepnet.pro.R;

import java.util.List;

import zwee.ly.database.Sponsors;

public class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.VH>{

    private List<Sponsors> sponsorsList;
    private Context context;


    /**
     * Holds only the most recently inflated row, overwritten on every onCreateViewHolder call.
     */
    private View v;

    public SponsorsAdapter(Context context, List<Sponsors> sponsorsList) {
        this.context = context;
        this.sponsorsList = sponsorsList;
    }

    @Override
    public SponsorsAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sponsors, parent, false);

        VH vh = new VH(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        final Sponsors sponsors = sponsorsList.get(position);

        // Base64.decode throws IllegalArgumentException if the stored text is not valid Base64.
        byte[] decodedString = Base64.decode(sponsors.getLeaderBoard(), Base64.DEFAULT);

        // decodeByteArray returns null when the bytes are not a readable image, which leaves the
        // ImageView empty.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        holder.sponsorImage.setImageBitmap(decodedByte);

        final Uri page = Uri.parse(sponsors.getLink());
        if (page.getAuthority() != null) {
            holder.sponsorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, page);
                    context.startActivity(intent);

                }
            });
        } else {
            // Holders are recycled, so without clearing, a row could keep the previous sponsor's
            // link.
            holder.sponsorImage.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return sponsorsList.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        public View view;
        private ImageView sponsorImage;

        public VH(View v) {
            super(v);
            sponsorImage = (ImageView) v.findViewById(R.id.sponsor_image);
            view = v;
        }
    }

}
