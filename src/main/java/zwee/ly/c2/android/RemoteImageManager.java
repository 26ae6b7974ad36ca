/*
 * getInstance creates one shared manager on first use, and addImage pairs an image view with its
 * URL, spinner and fallback text in a RemoteImageObject whose own AsyncTask starts at once. The
 * bitmap is fetched and decoded in doInBackground, off the main thread, and onPostExecute then
 * updates the views on the main thread, the only place they are touched.
 */
package zwee.ly.c2.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads images from URLs into ImageViews in the background.
 */
public class RemoteImageManager {

    private static RemoteImageManager instance;

    public static RemoteImageManager getInstance() {
        if (instance == null) {
            instance = new RemoteImageManager();
        }
        return instance;
    }

    /**
     * Starts downloading url into imageView. loading is hidden when the download ends; when it
     * fails, noImageFound is shown.
     */
    public RemoteImageObject addImage(ImageView imageView, String url, RelativeLayout loading, TextView noImageFound) {
        RemoteImageObject imageObject = new RemoteImageObject(imageView, url, loading, noImageFound);
        // An AsyncTask can run once, so each addImage call gets a new object and task; execute()
        // must be called on the main thread.
        imageObject.task.execute();
        return imageObject;
    }

    /**
     * One download, bound to its view. filepath is the URL it loads.
     */
    public static class RemoteImageObject {

        public String filepath;
        private final ImageView imageView;
        private final RelativeLayout loading;
        private final TextView noImageFound;
        private final DownloadTask task = new DownloadTask();

        RemoteImageObject(ImageView imageView, String filepath, RelativeLayout loading, TextView noImageFound) {
            this.imageView = imageView;
            this.filepath = filepath;
            this.loading = loading;
            this.noImageFound = noImageFound;
        }

        /**
         * Stops the download; the view is then left as it is.
         */
        public void cancel() {
            // With cancel(true) AsyncTask calls onCancelled instead of onPostExecute, and this
            // task does not override onCancelled.
            task.cancel(true);
        }

        private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(filepath).openStream();
                    try {
                        // decodeStream returns null when the bytes are not an image, which
                        // onPostExecute handles like a failed download.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // Any error, such as a malformed URL or a network failure, is logged and
                    // turned into null.
                    Utils.Log("RemoteImageManager: " + filepath + " " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The spinner goes away on success and failure alike.
                loading.setVisibility(View.GONE);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    noImageFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
