/*
 * Shows one recorded catch from values passed in the launching intent: its photo or video, a line
 * of catch details, and a map marker at its coordinates. onCreate sets the title and calls
 * initViews, which loads the media and asks for the map or for permissions, and then assertMedia,
 * which decides whether tapping the media opens an image view or a video player. The map is drawn
 * only after onMapReady, which comes after location permission is granted, here or in
 * onRequestPermissionsResult. The options menu offers save to gallery, edit and delete. The
 * gallery copy is guarded by a busy flag that the copy, scan and error paths share.
 */
package zwee.ly.mynet;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.keepnet.pro.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zwee.ly.c2.android.Utils;
import zwee.ly.database.Fish;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.record.Add;
import zwee.ly.video.VideoActivity;

public class FishDetailActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * map is set up only for this request's answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Parsed from the "latitude" and "longitude" string extras in showLocation; they stay null
     * when those extras are missing or empty.
     */
    Double latitude;
    Double longitude;
    private GoogleMap map;
    /**
     * Set when a gallery save starts and cleared by runScanToAddToGallery or by the IOException
     * path in prepareToCopy, so a second tap meanwhile only shows a toast.
     */
    boolean isCurrentlySavingToGallery = false;
    /**
     * Kept from onCreateOptionsMenu so the save item can be hidden and shown later; it stays null
     * until the menu is created, which the hide and show helpers check for.
     */
    Menu _menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry a "synced" extra, because equals is called on it
        // directly. An "incomplete" record gets a generic title, since its species may be missing.
        if (getIntent().getStringExtra("synced").equals("incomplete")) {
            getSupportActionBar().setTitle("Fish");
        } else {
            getSupportActionBar().setTitle(getIntent().getStringExtra("Species"));
        }
        initViews();
        assertMedia();
    }

    /**
     * Picks the tap handler for the media view. A media_type of 1 always means image and 2 always
     * means video. For any other value the type is inferred from the extras: a remote video wins,
     * then a local file whose MIME type is an image, and anything else is treated as video.
     */
    void assertMedia() {
        if (MyApplication.media_type == 1) {
            setImageListener();
        } else if (MyApplication.media_type == 2) {
            setPlayButtonListener();
        } else {

            try {
                // The remote video extra may hold the literal text "null" instead of a real null,
                // so both are excluded.
                if (getIntent().getStringExtra("remote_video") != null && !getIntent().getStringExtra("remote_video").equals("null")) {
                    setPlayButtonListener();
                } else if (getIntent().getStringExtra("video") != null && getMimeType(getIntent().getStringExtra("video")).contains("image")) {
                    setImageListener();
                } else {
                    setPlayButtonListener();
                }
            } catch (NullPointerException e) {

                try {
                    if (getMimeType(getIntent().getStringExtra("video")).contains("video")) {
                        setPlayButtonListener();
                    } else {
                        setImageListener();
                    }
                } catch (Exception c) {
                    setImageListener();
                }
            }
        }
    }

    /**
     * Maps the URL's extension to a MIME type through the platform table, e.g. "/a/b.mp4" gives
     * extension "mp4" and type "video/mp4". It returns null when the table has no entry, and
     * callers must allow for that.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * A non-empty local "video" path is shown from disk, either as the image itself or as a frame
     * taken from the video. An empty path falls back to the "remote_photo" URL, with the default
     * image as placeholder.
     */
    void loadImage() {
        if (!getIntent().getStringExtra("video").isEmpty()) {
            Log("THE IMAGE: " + getIntent().getStringExtra("video"));

            if (Utils.getMimeType(getIntent().getStringExtra("video")).contains("image")) {
                Picasso.with(this)
                        .load(new File(getIntent().getStringExtra("video")))
                        .placeholder(R.drawable.default_image)
                        .into((ImageView) findViewById(R.id.video));
            } else {
                // createVideoThumbnail can return null when no frame can be read, which leaves the
                // view showing an empty drawable.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(getIntent().getStringExtra("video"), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                Drawable d = new BitmapDrawable(thumbnail);
                ((ImageView) findViewById(R.id.video)).setImageDrawable(d);
            }
        } else {
            Picasso.with(this)
                    .load(getIntent().getStringExtra("remote_photo"))
                    .placeholder(R.drawable.default_image)
                    .into((ImageView) findViewById(R.id.video));
        }
    }

    /**
     * Shows the play overlay and opens the video player with both the local and remote video
     * extras, so the player can choose whichever is present.
     */
    void setPlayButtonListener() {
        ((ImageView) findViewById(R.id.play)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FishDetailActivity.this, VideoActivity.class);
                intent.putExtra("video", getIntent().getStringExtra("video"));
                intent.putExtra("remote_video", getIntent().getStringExtra("remote_video"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        });
    }

    /**
     * Hides the play overlay and opens the image viewer. The local path is preferred over the
     * remote photo URL, and both are passed under the same "video" key. If neither is set, the
     * viewer starts without that extra.
     */
    void setImageListener() {
        ((ImageView) findViewById(R.id.play)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FishDetailActivity.this, ImageDetailActivity.class);
                if (getIntent().getStringExtra("video") != null && !getIntent().getStringExtra("video").isEmpty()) {
                    intent.putExtra("video", getIntent().getStringExtra("video"));
                } else if (getIntent().getStringExtra("remote_photo") != null && !getIntent().getStringExtra("remote_photo").isEmpty()) {
                    intent.putExtra("video", getIntent().getStringExtra("remote_photo"));
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        });
    }

    public void initViews() {

        // In size-band mode the local file is tried first, and loadImage runs only if Picasso
        // reports an error, so the remote photo becomes a fallback.
        if (!MyApplication.isSizeBands) {
            loadImage();
        } else {
            Picasso.with(this)
                    .load(new File(getIntent().getStringExtra("video")))
                    .placeholder(R.drawable.default_image)
                    .into((ImageView) findViewById(R.id.video), new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            loadImage();
                        }
                    });
        }
        // Both location permissions must already be granted before the map is requested. Otherwise
        // the request happens in askForPermissions, and the map is set up later in
        // onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.detail_map);
            mapFragment.getMapAsync(this);
        } else {
            askForPermissions();
        }
        ((TextView) findViewById(R.id.bubble_title)).setTypeface(MyApplication.regularTypeFace);
        // Incomplete records show a prompt to edit instead of the catch details, which may be
        // missing.
        if (getIntent().getStringExtra("synced").equals("incomplete")) {
            ((TextView) findViewById(R.id.bubble_title)).setText("There a is missing information. Please select the edit option and fill in the missing information.");
        } else {
            ((TextView) findViewById(R.id.bubble_title)).setText(getHtmlText());
        }
    }

    /**
     * Asks for camera, audio and storage as well as location in one prompt. The order of this
     * array is what gives the location answers their fixed positions in the result.
     */
    public void askForPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("PERMISSIONS", "");
        switch (requestCode) {
            // Location counts as granted only if there are at least six results and both location
            // entries are granted. A cancelled dialog returns an empty array and falls into the
            // else branch.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty. Location is at [4] and [5].
                if (grantResults.length > 5
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[5] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION GRANTED", "");
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.detail_map);
                    mapFragment.getMapAsync(this);
                } else {
                    Log.d("PERMISSION GRANTED", "NOT");
                }
                return;
            }
            default: {
            }

        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // executes when map is ready
        map = googleMap;
        // Runs only after map is set, because showLocation uses it directly.
        showLocation();
    }

    /**
     * Before Android M, permissions are granted at install time, so the my-location layer is
     * switched on without a runtime check. From M on, only fine location is checked before
     * enabling it.
     */
    public void showLocation() {
        boolean locationresult = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            locationresult = true;
        } else if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationresult = false;
        } else {
            locationresult = true;
        }
        if (locationresult) {
            map.setMyLocationEnabled(true);
        }
        // The marker is placed only when both coordinates are present and non-empty. A value that
        // does not parse as a double throws, and the exception is logged, leaving the map without
        // a marker.
        if (getIntent().getStringExtra("latitude") != null && getIntent().getStringExtra("longitude") != null && !getIntent().getStringExtra("latitude").isEmpty() && !getIntent().getStringExtra("longitude").isEmpty()) {
            try {
                latitude = Double.valueOf(getIntent().getStringExtra("latitude"));
                longitude = Double.valueOf(getIntent().getStringExtra("longitude"));
                Log.d("Coordinates", latitude + " " + longitude);
                MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude));
                map.addMarker(marker).showInfoWindow();
                // Zoom 17 frames the marker at street level; animateCamera moves the view there
                // gradually rather than jumping.
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17);
                map.animateCamera(center);

            } catch (Exception e) {
                Log.d("FishDetail Exception", "" + e.getMessage());
            }
        }
    }

    /**
     * Builds a "#RRGGBB" string from a colour resource for the HTML font tag. The mask 0xFFFFFF
     * drops the alpha byte, so the alpha of 0 set above never reaches the output. For example, red
     * 0x99, green 0x99 and blue 0x99 give "#999999".
     */
    public String getGreyColor() {
        int color = getResources().getColor(R.color.light_gray_text);
        int alpha = 0;
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        color = Color.argb(alpha, red, green, blue);
        return String.format(Locale.US, "#%06X", (0xFFFFFF & color));
    }

    /**
     * Bold weight with unit, or the size band in size-band mode, then species, bold angler name,
     * and the friendly date in grey. The weight is formatted to three decimals with the default
     * locale, e.g. 2.5 becomes "2.500", and defaults to 0 when the extra is missing.
     */
    public Spanned getHtmlText() {
        if (!MyApplication.isSizeBands) {
            return Html.fromHtml("<b>" + String.format("%.3f", getIntent().getDoubleExtra("weight", 0)) + MyApplication.unit + "</b> " + getIntent().getStringExtra("Species") + " caught by <b>" + getIntent().getStringExtra("angler") + "</b> <font color=\"" + getGreyColor() + "\">" + Utils.convertDateToFriendly(getIntent().getStringExtra("date_time")) + "</font>");
        } else {
            return Html.fromHtml("<b>" + getIntent().getStringExtra("SizeBands") + "</b> " + getIntent().getStringExtra("Species") + " caught by <b>" + getIntent().getStringExtra("angler") + "</b> <font color=\"" + getGreyColor() + "\">" + Utils.convertDateToFriendly(getIntent().getStringExtra("date_time")) + "</font>");
        }
    }

    /**
     * Prefers an existing folder under EXTERNAL_STORAGE, then one under SECONDARY_STORAGE, and
     * otherwise targets EXTERNAL_STORAGE and creates the folder. If mkdirs fails, it returns an
     * empty string instead of a path.
     */
    private String getOurCustomAppFolderPath() {
        String targetPath = "";
        File externalStorageFile = new File(System.getenv("EXTERNAL_STORAGE") + "/KeepnetWeighBay");
        File secondaryStorageFile = new File(System.getenv("SECONDARY_STORAGE") + "/KeepnetWeighBay");
        if (externalStorageFile.exists() && externalStorageFile.isDirectory()) {
            targetPath = System.getenv("EXTERNAL_STORAGE") + "/KeepnetWeighBay";
        } else if (secondaryStorageFile.exists() && secondaryStorageFile.isDirectory()) {
            targetPath = System.getenv("SECONDARY_STORAGE") + "/KeepnetWeighBay";
        } else {
            targetPath = System.getenv("EXTERNAL_STORAGE") + "/KeepnetWeighBay";
        }
        File file = new File(targetPath);
        // Starts true so that a folder which already exists counts as success without calling
        // mkdirs.
        boolean success = true;
        if (!file.exists()) {
            success = file.mkdirs();
        }
        if (success) {
            Log.d("KeepnetWeighBay", "FOLDER CREATED");
            return targetPath;
        } else {
            Log.d("KeepnetWeighBay", "FOLDER NOT CREATED");
            return "";
        }
    }

    /**
     * The name is "JPEG_", a local yyyyMMdd_HHmmss timestamp, "_", then the digits createTempFile
     * adds, ending in ".jpg". The added digits keep two saves within the same second from
     * colliding.
     */
    private File createImageFileOutsideAppFolder() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(getOurCustomAppFolderPath());

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Same naming scheme as the image file, with an "MP4_" prefix and an ".mp4" suffix, in the
     * same folder.
     */
    private File createVideoFileOutsideAppFolder() throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "MP4_" + timeStamp + "_";
        File storageDir = new File(getOurCustomAppFolderPath());
        File image = File.createTempFile(
                videoFileName,  /* prefix */
                ".mp4",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * The target type comes from the MIME type of the "video" extra, not from the path argument,
     * although the one caller passes that same extra. Anything not recognised as an image is saved
     * as .mp4.
     */
    private void prepareToCopy(String path) {
        File sourceFile = new File(path);
        try {
            if (getIntent().getStringExtra("video") != null && Utils.getMimeType(getIntent().getStringExtra("video")).contains("image")) {
                copy(sourceFile, createImageFileOutsideAppFolder());
            } else {
                copy(sourceFile, createVideoFileOutsideAppFolder());
            }

        } catch (IOException e) {
            Log("IOException " + e.getMessage());
            popToast(FishDetailActivity.this, "Failed to save to gallery. IOException: " + e.getMessage());
            isCurrentlySavingToGallery = false;
            showSaveToGalleyMenuOption();
        }
    }

    /**
     * Broadcasts a media-scan request for the new file so the gallery lists it, then clears the
     * busy flag and confirms to the user.
     */
    private void runScanToAddToGallery(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        intent.setData(contentUri);
        sendBroadcast(intent);
        isCurrentlySavingToGallery = false;
        popToast(FishDetailActivity.this, "Saved to gallery");
    }

    public void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies the whole file in one channel transfer. Both streams are closed, on failure
            // too, before the scan so the scanner sees the complete file.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        // Reached only when the transfer did not throw; an IOException skips the scan and goes to
        // the caller's handler.
        runScanToAddToGallery(dst.getAbsolutePath());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag lives in the shared application state. It is cleared before finishing so that
        // it cannot close a later detail screen as well.
        if (MyApplication.fishEdited) {
            MyApplication.fishEdited = false;

            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);

        }
    }

    private void hideSaveToGalleyMenuOption() {
        if (_menu != null) {
            MenuItem item = _menu.findItem(R.id.save_to_gallery);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    private void showSaveToGalleyMenuOption() {
        if (_menu != null) {
            MenuItem item = _menu.findItem(R.id.save_to_gallery);
            if (item != null) {
                item.setVisible(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before inflating, because the gallery helpers read it even when no menu gets
        // inflated.
        _menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getIntent().getStringExtra("synced").equals("new") || getIntent().getStringExtra("synced").equals("edited") || getIntent().getStringExtra("synced").equals("failed") || getIntent().getStringExtra("synced").equals("incomplete")) {
            // Records that are new, edited, failed or incomplete get the full menu. Synced records
            // get the smaller menu only when they have a local "video" path, and otherwise no menu
            // at all.
            getMenuInflater().inflate(R.menu.menu_fish_detail, menu);

        } else if (!getIntent().getStringExtra("video").isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_fish_detail_for_synced_fish, menu);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.save_to_gallery:
                // The busy flag blocks a second copy until the first one ends, and the item is
                // hidden as well.
                if (isCurrentlySavingToGallery) {
                    popToast(FishDetailActivity.this,"The app is already in the process of saving to gallery.");
                } else {
                    isCurrentlySavingToGallery = true;
                    hideSaveToGalleyMenuOption();
                    popToast(FishDetailActivity.this,"Attempting to save to gallery");
                    prepareToCopy(getIntent().getStringExtra("video"));
                }
                return true;
            case android.R.id.home:
                goBack();
                return true;
            case R.id.delete_fish:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Delete");
                builder.setMessage("Are you sure you want to delete this listing?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Finds every Fish with this guid, so duplicates are removed too.
                                // The delete must happen inside a write transaction on the shared
                                // Realm.
                                RealmResults results = MyApplication.realm.where(Fish.class).equalTo("guid", getIntent().getStringExtra("guid")).findAll();
                                MyApplication.realm.beginTransaction();
                                results.deleteAllFromRealm();
                                MyApplication.realm.commitTransaction();
                                // These flags tell the list and overview screens to reload, since
                                // the deleted fish is no longer stored.
                                MyApplication.refreshSingleDayListings = true;
                                MyApplication.refreshListings = true;
                                MyApplication.refreshOverview = true;
                                finish();
                                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // setCancelable(false) on the builder blocks outside taps while the dialog is
                // built; this call then allows cancelling the dialog once it is showing.
                alert.setCancelable(true);
                return true;
            case R.id.edit_fish:
                // Passes the catch's values to the add screen in edit mode. When the edit is done,
                // onResume closes this screen through the shared fishEdited flag.
                Intent intent = new Intent(FishDetailActivity.this, Add.class);
                intent.putExtra("edit", true);
                intent.putExtra("video", getIntent().getStringExtra("video"));
                intent.putExtra("angler", getIntent().getStringExtra("angler"));
                intent.putExtra("anglerid", getIntent().getIntExtra("anglerid", 0));
                intent.putExtra("weight", getIntent().getDoubleExtra("weight", 0.0));
                intent.putExtra("guid", getIntent().getStringExtra("guid"));
                intent.putExtra("remote_video", getIntent().getStringExtra("remote_video"));
                intent.putExtra("remote_photo", getIntent().getStringExtra("remote_photo"));
                intent.putExtra("speciesId", getIntent().getIntExtra("speciesId", 0));
                intent.putExtra("lodgeId", getIntent().getIntExtra("lodgeId", 0));
                intent.putExtra("SizeBands", getIntent().getStringExtra("SizeBands"));
                intent.putExtra("synced", getIntent().getStringExtra("synced"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //make onBackPressed do a finish() and transitions
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Turns off the my-location layer and drops the map reference before finishing, so location
     * updates stop with this screen. The same slide-out transition is used for both the back
     * button and the home button.
     */
    public void goBack() {
        if (map != null) {
            map.setMyLocationEnabled(false);
            map.clear();
            map = null;
        }
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }


}
