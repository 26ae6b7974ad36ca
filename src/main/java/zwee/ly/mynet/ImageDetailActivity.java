/*
 * Shows one image full-screen in a zoomable view, taking its location from the "video" string
 * extra of the launching intent. onCreate binds the views and then calls loadImage. loadImage uses
 * the MIME type derived from the path's extension to choose between loading the string with
 * Picasso as a URL or as a local File, and a failed URL load retries the same string as a file.
 * When the last attempt fails, a toast is shown and the screen closes. The close button, the home
 * menu item and the back key all go through goBack, which finishes with a slide-out animation.
 */
package zwee.ly.mynet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.keepnet.pro.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

import zwee.ly.c2.android.RemoteImageManager;
import zwee.ly.keepnet.BaseActivity;

public class ImageDetailActivity extends BaseActivity {

    ImageViewTouch imageView;
    RelativeLayout loader;
    ImageView close_button;
    String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        // The location comes from the "video" extra. If that extra is absent, image stays null and
        // loadImage makes the view visible but loads nothing into it.
        image = intent.getStringExtra("video");
        // The ratio defaults to 0 when the extra is missing, and here it is only written to the
        // log.
        double ratio = intent.getDoubleExtra("ImageRatio", 0);

        Log.d("Image Ratio","ImageDetailActivity" + ratio + " : " + image);

        initViews();
        hideNoListingsFound();
        startLoading();
        loadImage();
        // Fit-to-screen makes the zoom view scale the loaded bitmap so that the whole image fits
        // inside the view.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    /**
     * Takes the extension from the URL with MimeTypeMap and maps it to a MIME type, so
     * "a/b/photo.png" yields "png" and then "image/png". The result is null when the platform
     * knows no type for the extension, and callers must handle that case.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public void initViews() {

        // no_listings_found is not declared in this class, so it comes from BaseActivity.
        no_listings_found = findViewById(R.id.loading_failed);
        imageView = findViewById(R.id.imageViewTouch);
        // The image view stays hidden until loadImage makes it visible.
        imageView.setVisibility(View.GONE);
        loader = findViewById(R.id.loading);
        close_button = findViewById(R.id.close);

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.goBack();
            }
        });
    }

    void loadImage() {
        imageView.setVisibility(View.VISIBLE);
        if (image != null) {

            String mimeType = getMimeType(image);
            // contains("image") accepts types such as "image/jpeg". A null type, which an
            // unrecognised or missing extension produces, goes to the local-file branch instead.
            if (mimeType != null && mimeType.contains("image")) {
                Picasso.with(this).load(image).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                        stopLoading();
                    }

                    @Override
                    public void onError() {

                        // fall back to loading the path as a local file
                        File testImage = new File(image);

                        // A second failure, on the file load, ends the activity, so at most two
                        // load attempts are made for one path.
                        Picasso.with(ImageDetailActivity.this).load(testImage).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                                stopLoading();
                            }

                            @Override
                            public void onError() {

                                // The toast is raised before goBack so the message still appears
                                // after the activity finishes rather than leaving an empty screen.
                                popToast(ImageDetailActivity.this, "Failed To Load Image");
                                ImageDetailActivity.this.goBack();

                            }
                        });
                    }
                });
            } else {

                // A path with no image extension is treated directly as a file path, and
                // default_image is shown as a placeholder while Picasso reads it.
                File testImage = new File(image);

                // Unlike the URL branch, this branch has no further fallback, so any error here
                // closes the screen.
                Picasso.with(this).load(testImage).placeholder(R.drawable.default_image).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                        stopLoading();
                    }

                    @Override
                    public void onError() {

                        popToast(ImageDetailActivity.this, "Failed To Load Image");
                        ImageDetailActivity.this.goBack();

                    }
                });

            }



        }

    }

    public void startLoading() {

    }

    public void stopLoading() {

    }

    private class GetImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoading();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopLoading();

            if (ImageDetailActivity.this.imageView.getDrawable() != null) {
                noListingsFound("Image Loading Failed.");
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    private void setImage(ImageViewTouch imageView, String url, Integer placeholder, double ratio, RelativeLayout layout, TextView noImageFound) {
        if (url.equalsIgnoreCase("") && placeholder == R.drawable.default_image)
            imageView.setImageResource(placeholder);
        else if (url.equalsIgnoreCase("") && placeholder != R.drawable.default_image)
            imageView.setVisibility(View.GONE);
        else {
            imageView.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            noImageFound.setVisibility(View.GONE);


            RemoteImageManager.RemoteImageObject imageObject = (RemoteImageManager.RemoteImageObject) imageView.getTag();
            if (imageObject == null || !imageObject.filepath.equals(url)) {
                if (imageObject != null) {
                    imageObject.cancel();
                }

                imageObject = RemoteImageManager.getInstance().addImage(imageView, url, layout, noImageFound);
                imageView.setTag(imageObject);
            }
        }
    }


    /**
     * The exit animation is set right after finish so it applies to this activity's exit. "hold"
     * keeps the screen underneath still while this one slides out to the right.
     */
    public void goBack() {
        // pop this activity
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home or up item closes the screen with the same animation as the close
        // button.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        } else {
            // Any other menu item is left to the default handling of the superclass.
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // The back key is routed through goBack instead of the default back handling, so the
        // custom slide-out is used here too.
        goBack();
    }



}
