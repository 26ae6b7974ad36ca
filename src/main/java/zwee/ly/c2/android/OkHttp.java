/*
 * One OkHttpClient with fixed timeouts serves every call, and each call starts from request(),
 * which joins the path to baseUrl() and adds the bearer header read at that moment. Every method
 * runs its call synchronously with execute(), blocking the calling thread until the reply arrives.
 * getDataWithProgress reads the body itself so it can report download progress. The two POST
 * helpers wrap their body in ProgressBody, which counts the bytes OkHttp writes. POSTListingmain
 * reads MyApplication.listingToPost, so that must be set before it is called.
 */
package zwee.ly.c2.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import zwee.ly.dao.ListingToPost;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.mynet.UploadProgress;

/**
 * Calls to the competition server. Paths are relative to baseUrl(); every request carries
 * MyApplication.accessToken as "Authorization: Bearer <token>". Replies are returned as text
 * whatever their status, since error replies carry {"Message": ...}.
 */
public class OkHttp {

    /**
     * Built once and shared, so all calls reuse its connection pool; connecting may take up to 30
     * seconds, and each read or write may wait up to 60.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * The server's base URL: the system property keepnet.server, else http://localhost:8080/.
     */
    public static String baseUrl() {
        return System.getProperty("keepnet.server", "http://localhost:8080/");
    }

    private static Request.Builder request(String path) {
        // The token is read each time a request is built, so a token stored after login is used by
        // the next call; while it is null the header reads "Bearer null".
        return new Request.Builder()
                .url(baseUrl() + path)
                .header("Authorization", "Bearer " + MyApplication.accessToken);
    }

    public static String getDataWithToken(String path) throws IOException {
        Response response = client.newCall(request(path).build()).execute();
        // string() reads the whole body and closes it, which releases the connection.
        return response.body().string();
    }

    /**
     * Like getDataWithToken, reporting the download's progress 0..100.
     */
    public static String getDataWithProgress(String path, UploadProgress progress) throws IOException {
        Response response = client.newCall(request(path).build()).execute();
        ResponseBody body = response.body();
        // contentLength() is -1 when the server sends no length, as with chunked replies; the
        // total > 0 check then skips the partial reports.
        long total = body.contentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = body.byteStream();
        try {
            byte[] buffer = new byte[8192];
            long read = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                // For example 4096 of 16384 bytes gives 4096 * 100 / 16384 = 25; the product is
                // taken as a long, so large downloads don't overflow.
                if (total > 0) progress.taskProgress((int) (read * 100 / total));
            }
        } finally {
            // Closing in finally releases the connection even when a read throws.
            body.close();
        }
        // Sent after the loop, so a finished download reports 100 even when its length was
        // unknown.
        progress.taskProgress(100);
        // Decoded as UTF-8 whatever charset the reply declares.
        return out.toString("UTF-8");
    }

    /**
     * Returns the open Response unread; its caller must close the body.
     */
    public static Response getAPIResponse(String path) throws IOException {
        return client.newCall(request(path).build()).execute();
    }

    /**
     * Posts MyApplication.listingToPost as multipart form data (its Video and Photo files when
     * set), reporting the upload's progress 0..100.
     */
    public static String POSTListingmain(String path, UploadProgress progress) throws IOException {
        ListingToPost listing = MyApplication.listingToPost;
        // Each field becomes a text part; numbers go through String.valueOf, so a weight of 2.5 is
        // sent as Size "2.5".
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("GUID", listing.guid)
                .addFormDataPart("AnglerId", String.valueOf(listing.anglerId))
                .addFormDataPart("SpeciesId", String.valueOf(listing.speciesId))
                .addFormDataPart("LodgeId", String.valueOf(listing.lodgeId))
                .addFormDataPart("Size", String.valueOf(listing.weight))
                .addFormDataPart("Latitude", listing.latitude)
                .addFormDataPart("Longitude", listing.longitude)
                .addFormDataPart("Date", listing.date)
                .addFormDataPart("UtcOffset", String.valueOf(listing.utcOffset));
        // Each file part is added only when its file is set, under the file's own name, so a
        // listing can go with a video, a photo, both or neither.
        if (listing.video != null) {
            builder.addFormDataPart("Video", listing.video.getName(), fileBody(listing.video));
        }
        if (listing.photo != null) {
            builder.addFormDataPart("Photo", listing.photo.getName(), fileBody(listing.photo));
        }
        // The whole multipart body passes through ProgressBody, so the progress counts the text
        // parts and boundaries as well as the files.
        Request request = request(path).post(new ProgressBody(builder.build(), progress)).build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Posts a JSON array text, reporting the upload's progress 0..100.
     */
    public static String POSTListings(String path, UploadProgress progress, String json) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = request(path).post(new ProgressBody(body, progress)).build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    private static RequestBody fileBody(File file) {
        // Guessed from the name's extension, for example "fish.jpg" gives "image/jpeg"; an unknown
        // extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file);
    }

    /**
     * Passes a request body through, counting the bytes written.
     */
    private static class ProgressBody extends RequestBody {

        private final RequestBody body;
        private final UploadProgress progress;

        ProgressBody(RequestBody body, UploadProgress progress) {
            this.body = body;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            // Passing the wrapped length through lets OkHttp send the same Content-Length it would
            // for the unwrapped body.
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is -1 when the wrapped body can't tell its length, and then no progress is
            // reported.
            final long total = contentLength();
            // The counting sink sits between the wrapped body and OkHttp's sink, so every byte is
            // counted on its way out.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // For example, after 1 MB of a 4 MB body the report is 1048576 * 100 / 4194304
                    // = 25.
                    written += byteCount;
                    if (total > 0) progress.taskProgress((int) (written * 100 / total));
                }
            });
            body.writeTo(counting);
            // The buffer holds the last bytes until flushed; without this they would never reach
            // the real sink and the upload would end short.
            counting.flush();
        }
    }
}
