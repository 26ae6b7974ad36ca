/*
 * Robolectric tests of the fish detail screen, opened from the first My Net row. They seed fish
 * with MyNetTest's helpers, which give every fish the same coordinates and a small file as its
 * media. The tests then check the caption, the play button, the map marker, full-screen media,
 * saving to the gallery, the wait for location permission and deleting. The map is read through
 * getMapAsync, and the main looper must be idled for that callback and other queued work to run.
 */
package zwee.ly.mynet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zwee.ly.mynet.MyNetTest.addFish;
import static zwee.ly.mynet.MyNetTest.mediaFile;
import static zwee.ly.mynet.MyNetTest.openMyNet;
import static zwee.ly.mynet.MyNetTest.stored;
import static zwee.ly.mynet.MyNetTest.text;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.video.VideoActivity;

public class FishDetailTest extends KeepnetTestBase {

    /** Taps the first My Net row and opens the detail screen it asks for. */
    private static FishDetailActivity openDetail(MainActivity main) {
        MyNetTest.row(openMyNet(main), 0).performClick();
        return Robolectric.buildActivity(FishDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * getMapAsync hands the map to a callback. A one-slot array carries it out of the lambda, and
     * idling the main looper makes the callback run before the markers are read.
     */
    private static List<Marker> markers(FishDetailActivity detail) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.detail_map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0].getMarkers();
    }

    /**
     * Taps the media view and returns the activity it started.
     */
    private static Intent tapMedia(FishDetailActivity detail) {
        detail.findViewById(R.id.video).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void photoFishShowsSentenceAndMarkerOpensAndSavesThePhoto() throws Exception {
        MainActivity main = logIn("RED123");
        String photo = mediaFile("pike.jpg");
        // Angler 3, species 2 and size 60.5, shown as 60.500cm. It has a photo, so there is no
        // play button.
        addFish(3, 2, 60.5, photo);
        FishDetailActivity detail = openDetail(main);

        assertTrue(text(detail.findViewById(android.R.id.content), R.id.bubble_title).startsWith("60.500cm Pike caught by Carol Weir "));
        assertEquals(View.GONE, detail.findViewById(R.id.play).getVisibility());
        // The marker sits on the fixed 51.5, -0.25 that addFish gives every fish.
        LatLng at = markers(detail).get(0).getPosition();
        assertEquals(51.5, at.latitude, 1e-9);
        assertEquals(-0.25, at.longitude, 1e-9);
        Intent full = tapMedia(detail);
        assertEquals(ImageDetailActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(photo, full.getStringExtra("video"));

        // Saved where the app puts it: under EXTERNAL_STORAGE, which the build sets as a device does.
        File folder = new File(System.getenv("EXTERNAL_STORAGE") + "/KeepnetWeighBay");
        try {
            shadowOf(detail).clickMenuItem(R.id.save_to_gallery);
            // Exactly one copy is expected, with a JPEG_ name and the photo's bytes. That needs an
            // empty folder at the start, which the finally block keeps true for later tests.
            File[] saved = folder.listFiles();
            assertEquals(1, saved.length);
            assertTrue(saved[0].getName(), saved[0].getName().matches("JPEG_.*\\.jpg"));
            assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), Files.readAllBytes(saved[0].toPath()));
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            // The last broadcast asks the media scanner to index the saved file by its path.
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
            assertEquals(saved[0].getAbsolutePath(), sent.get(sent.size() - 1).getData().getPath());
        } finally {
            // Removes every saved file and then the folder, even when an assertion failed;
            // listFiles returns null if the folder was never made.
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
            folder.delete();
        }
    }

    @Test
    public void fileOfUnknownTypeOpensAndSavesAsAVideo() throws Exception {
        MainActivity main = logIn("RED123");
        // A file named without an extension is seeded as a photo, since addFish treats only .mp4
        // as video, yet it is saved as an MP4_ .mp4 file.
        addFish(1, 1, 40, mediaFile("carp"));
        FishDetailActivity detail = openDetail(main);

        shadowOf(detail).clickMenuItem(R.id.save_to_gallery);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        File saved = new File(sent.get(sent.size() - 1).getData().getPath());
        // The single & evaluates both sides, so the saved file is deleted even when its name
        // doesn't match.
        assertTrue(saved.getName(), saved.getName().matches("MP4_.*\\.mp4") & saved.delete());
    }

    @Test
    public void mapWaitsForTheLocationPermissionsOnly() throws Exception {
        MainActivity main = logIn("RED123");
        addFish(1, 1, 40, mediaFile("carp.jpg"));
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Only the two location permissions are denied before the screen opens, so no marker is
        // placed.
        shadowOf(app()).denyPermissions(location);
        FishDetailActivity detail = openDetail(main);
        assertTrue(markers(detail).isEmpty());

        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        // The screen asks for at least six permissions in one request, with fine location at index
        // 5.
        assertEquals(location[1], asked.requestedPermissions[5]);
        shadowOf(app()).grantPermissions(location);
        // Location ([4] and [5]) is granted, camera, audio and storage are not.
        int no = PackageManager.PERMISSION_DENIED;
        // The results mark only the last two entries, the location ones, as granted (0 is
        // PERMISSION_GRANTED), and that alone lets the marker appear.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{no, no, no, no, 0, 0});
        assertEquals(1, markers(detail).size());
    }

    @Test
    public void videoFishShowsBandSentenceAndPlayButtonThatOpensTheVideo() throws Exception {
        // With the BAY123 team, species 4 at size 3 is captioned by the band Medium instead of a
        // length, and a video fish shows the play button.
        MainActivity main = logIn("BAY123");
        String video = mediaFile("bass.mp4");
        addFish(5, 4, 3, video);
        FishDetailActivity detail = openDetail(main);

        assertTrue(text(detail.findViewById(android.R.id.content), R.id.bubble_title).startsWith("Medium Sea Bass caught by Erin Shore "));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.play).getVisibility());
        Intent play = tapMedia(detail);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("video"));
    }

    @Test
    public void deletedFishLeavesStoreMyNetAndOverview() throws Exception {
        grantAllPermissions();
        // The activity is built through a controller rather than logIn, so it can be paused while
        // the detail screen is in front and resumed afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(submitPassword("RED123"))).setup();
        String guid = addFish(1, 1, 40, mediaFile("carp.jpg"));
        MyNet net = openMyNet(main.get());
        FishDetailActivity detail = openDetail(main.get());
        main.pause();

        shadowOf(detail).clickMenuItem(R.id.delete_fish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored(guid));
        // Confirming the delete removes the fish from Realm and finishes the detail screen.
        assertTrue(detail.isFinishing());

        // Resuming must refresh the already open My Net fragment, and after tab 0 is selected the
        // Overview too, to the empty state.
        main.resume();
        assertEquals("No fish yet", text(net.rootView, R.id.feedback_title));
        MyApplication.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No fish yet", text(main.get().findViewById(R.id.feedback_layout), R.id.feedback_title));
    }
}
