/*
 * Drives the add-a-fish flow end to end under Robolectric. Each test logs in and opens the Add
 * tab. It then captures a photo or video on the shadowed camera and walks the screens that follow.
 * Finally it checks the fish stored in Realm and the row listed in My Net. The @Before method
 * gives every test a back camera, a high-quality profile and a GPS fix. The static helpers pass
 * each screen's started intent on to build the next screen, then read back what was saved; the
 * edit-form test reuses next.
 */
package zwee.ly.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import co.keepnet.pro.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import zwee.ly.KeepnetTestBase;
import zwee.ly.database.Fish;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.mynet.MyNet;

public class AddFlowTest extends KeepnetTestBase {

    /** The device: a back camera (with a video profile) and a GPS fix. */
    @Before
    public void device() {
        // Camera id 0 is registered as back-facing; a test that adds its own info for id 0
        // replaces it, as the front-camera test does.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A QUALITY_HIGH profile is registered for camera 0 next to its info; no test asserts on
        // its figures.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, 2, 2, 1920, 1080, 30, 2, 2, 48000, 2, 1920, 1080));
        // These coordinates come back in the first test as the fish's position, "51.5,-0.25".
        gpsFix(51.5, -0.25);
        MyApplication.newAddFish = true;
    }

    /**
     * Enables the GPS provider on the shadowed LocationManager and sets its last known fix, so
     * code reading the last known location gets this point without waiting for an update.
     */
    static void gpsFix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Checks the activity started the screen and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once; if nothing was started, the next line fails with a NullPointerException
        // rather than an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the previous screen sent, so it gets that
        // screen's extras; setup takes it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Inflates a fresh row for the position and passes the position as both index and id, so a
     * listener reading either sees the same number.
     */
    static void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The flow ended on the main screen, whose My Net lists the one fish: species, angler, size. */
    static String backInMyNet(Activity last, MainActivity main) {
        // Half a second of main-looper time lets work posted after the last tap run before the
        // started intent is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        // Tab 1 holds My Net; idling the looper after selecting it lets the fragment be in place
        // before it is looked up.
        MyApplication.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        MyNet net = (MyNet) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StickyListHeadersListView list = net.rootView.findViewById(R.id.list);
        // Exactly one row shows the flow saved the fish once and not again on the way back.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String shown = "";
        // Each value is followed by a pipe, so the result always ends with "|", as in "Pike|Carol
        // Weir|62.500cm|".
        for (int id : new int[]{R.id.name, R.id.angler, R.id.weight}) shown += ((TextView) row.findViewById(id)).getText() + "|";
        return shown;
    }

    static Fish onlyFish() {
        // Fails unless Realm holds exactly one Fish, so findFirst below cannot pick one of
        // several.
        assertEquals(1, MyApplication.realm.where(Fish.class).findAll().size());
        return MyApplication.realm.where(Fish.class).findFirst();
    }

    /** The folder AddCamera keeps a day's captures in. */
    static File captureDir(Activity camera) {
        // The folder name is today's date as yyyy-MM-dd, a space and the logged-in team id, under
        // the app's external Downloads directory.
        return new File(camera.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + MyApplication.teamId);
    }

    @Test
    public void photoFromAddTabThenSizeSpeciesAnglerAndLodgeSavesTheFishOnce() throws Exception {
        MainActivity main = logIn("RED123");
        MyApplication.tabLayout.getTabAt(2).select();
        AddCamera camera = next(main, AddCamera.class);
        // In this competition one tap on the button takes a photo, saved as the model's guid with
        // a .jpg extension.
        camera.findViewById(R.id.start_video_button).performClick();
        File photo = new File(captureDir(camera), camera.addFishModel.guid + ".jpg");
        assertTrue(photo.isFile());

        AddSize size = next(camera, AddSize.class);
        TextView weight = size.findViewById(R.id.weight);
        // A comma decimal is rejected: a toast is shown and no next screen starts; the same value
        // with a dot passes.
        weight.setText("62,5");
        size.findViewById(R.id.next).performClick();
        assertEquals("Please enter a valid size", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(size).getNextStartedActivity());
        weight.setText("62.5");
        size.findViewById(R.id.next).performClick();

        // Three species, three anglers and two lodges (after "None") are each asked for.
        AddSpecies species = next(size, AddSpecies.class);
        // Positions are zero-based: species row 1 is Pike, angler row 2 is Carol Weir and lodge
        // row 2 is South Lodge, as the assertion below shows.
        tapRow(species, 1);
        AddAngler angler = next(species, AddAngler.class);
        tapRow(angler, 2);
        AddLodge lodge = next(angler, AddLodge.class);
        // Choosing the lodge is the last step; the fish is saved from this tap with no separate
        // save button.
        tapRow(lodge, 2);

        Fish fish = onlyFish();
        // A freshly added fish has sync state "new" until it is sent.
        assertEquals("Pike|Carol Weir|South Lodge|62.5|new", fish.getSpecies() + "|" + fish.getAngler() + "|"
                + fish.getLodge() + "|" + fish.getWeight() + "|" + fish.getSynced());
        // For a photo, the fish's video field holds the image file's absolute path.
        assertEquals(photo.getAbsolutePath(), fish.getVideo());
        assertEquals("51.5,-0.25", fish.getLatitude() + "," + fish.getLongitude());
        // The friendly date is today's date in dd MMM yyyy form, so the assertion follows the
        // clock of the test run.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), fish.getFriendly_date());
        // Points scale the size by a species rate: the results test gives a 60cm Pike 90 points, a
        // rate of 1.5, so 62.5 × 1.5 = 93.75.
        assertEquals(93.75, fish.getPoints(), 1e-9);
        // My Net shows the size with three decimals and a unit, so 62.5 becomes "62.500cm".
        assertEquals("Pike|Carol Weir|62.500cm|", backInMyNet(lodge, main));
    }

    @Test
    public void videoWithSizeBandsSavesTheBandAndSkipsSingleChoices() throws Exception {
        // A lodge is removed on the server before login; the fish below ends up with an empty
        // lodge, and the band screen hands straight back to the main screen.
        server.deleteLodge(2, 3);
        MainActivity main = logIn("SOLO123");
        MyApplication.tabLayout.getTabAt(2).select();
        AddCamera camera = next(main, AddCamera.class);
        // The same button starts and stops the recording.
        camera.findViewById(R.id.start_video_button).performClick();
        // After the second tap, the model's videoPath is the .mp4 named by the guid in today's
        // capture folder.
        camera.findViewById(R.id.start_video_button).performClick();
        assertEquals(new File(captureDir(camera), camera.addFishModel.guid + ".mp4").getAbsolutePath(),
                camera.addFishModel.videoPath);

        AddSizeBands bands = next(camera, AddSizeBands.class);
        // Three size bands are offered here instead of a size field.
        assertEquals(3, ((ListView) bands.findViewById(R.id.list)).getAdapter().getCount());
        // Row 1, the middle band "Medium", is stored as weight 3.0; no species or angler screen
        // follows.
        tapRow(bands, 1);

        Fish fish = onlyFish();
        assertEquals("Sea Bass|Gina Cove||3.0", fish.getSpecies() + "|" + fish.getAngler() + "|" + fish.getLodge()
                + "|" + fish.getWeight());
        assertEquals(camera.addFishModel.videoPath, fish.getVideo());
        // My Net shows the band's name in the size column rather than a number.
        assertEquals("Sea Bass|Gina Cove|Medium|", backInMyNet(bands, main));
    }

    @Test
    public void photoWithThePhoneTurnedClockwiseIsRotatedHalfATurn() throws Exception {
        MainActivity main = logIn("RED123");
        MyApplication.tabLayout.getTabAt(2).select();
        AddCamera camera = next(main, AddCamera.class);
        // The orientation listener is driven directly with 90 degrees before the photo; the camera
        // parameters' rotation then reads 180.
        camera.mOrientationEventListener.onOrientationChanged(90);
        camera.findViewById(R.id.start_video_button).performClick();
        assertEquals("180", camera.myCamera.getParameters().get("rotation"));
    }

    @Test
    public void videoOnADeviceWhoseOnlyCameraFacesFrontUsesThatCamera() throws Exception {
        // Replaces the back camera that the @Before method put at id 0, leaving the device with a
        // single front-facing camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        MainActivity main = logIn("SOLO123");
        MyApplication.tabLayout.getTabAt(2).select();
        AddCamera camera = next(main, AddCamera.class);
        camera.findViewById(R.id.start_video_button).performClick();
        camera.findViewById(R.id.start_video_button).performClick();
        // Camera 0, the front one, was the last one opened, and the flow still reaches the band
        // screen.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        next(camera, AddSizeBands.class);
    }

    /** A device's recorder stopped before it got any data fails to stop. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorderStoppedAtOnce extends ShadowMediaRecorder {
        /**
         * Every call to stop throws a RuntimeException, so the second tap in the test below meets
         * a failed stop.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * The config installs the throwing recorder shadow for this test only.
     */
    @Test
    @Config(shadows = ShadowRecorderStoppedAtOnce.class)
    public void videoStoppedAtOnceFreesTheCameraAndClosesTheScreen() throws Exception {
        MainActivity main = logIn("SOLO123");
        MyApplication.tabLayout.getTabAt(2).select();
        AddCamera camera = next(main, AddCamera.class);
        camera.findViewById(R.id.start_video_button).performClick();
        // The camera is read while recording, so the release check applies to the very device
        // opened for this recording.
        Camera device = camera.myCamera;
        camera.findViewById(R.id.start_video_button).performClick();
        // Even though stop fails, the camera is released and the screen finishes instead of moving
        // on.
        assertTrue(shadowOf(device).isReleased());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void addTabOutsidePhotoAndVideoCompetitionsRecordsWithTheCameraAndTheFishSyncsOnline() throws Exception {
        // The server's media type is changed before login; with it, the Add tab opens Add, which
        // hands over to AddCamera and finishes itself.
        server.setMediaType(1, 0);
        MainActivity main = logIn("RED123");
        MyApplication.tabLayout.getTabAt(2).select();
        Add add = next(main, Add.class);
        assertTrue(add.isFinishing());
        AddCamera camera = next(add, AddCamera.class);
        camera.findViewById(R.id.start_video_button).performClick();
        camera.findViewById(R.id.start_video_button).performClick();
        // What the device's recorder writes, and the frame its decoder gives for the thumbnail.
        String video = camera.addFishModel.videoPath;
        // The file has to exist on disk, and the shadowed retriever only answers for paths whose
        // metadata and frame are registered with it.
        Files.write(new File(video).toPath(), "video".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "2");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "2");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));

        AddSize size = next(camera, AddSize.class);
        ((TextView) size.findViewById(R.id.weight)).setText("48");
        size.findViewById(R.id.next).performClick();
        AddSpecies species = next(size, AddSpecies.class);
        // Row 0 is Carp, angler row 1 is Bob Reed and lodge row 1 is the first lodge after None.
        tapRow(species, 0);
        AddAngler angler = next(species, AddAngler.class);
        tapRow(angler, 1);
        AddLodge lodge = next(angler, AddLodge.class);
        tapRow(lodge, 1);
        assertEquals("Carp|Bob Reed|48.000cm|", backInMyNet(lodge, main));

        // Sync completes asynchronously, so waitFor polls until the stored fish changes from "new"
        // to "synced".
        shadowOf(main).clickMenuItem(R.id.sync);
        waitFor(() -> "synced".equals(onlyFish().getSynced()));
        // The server's record has its Video field set, which shows the media went up with the
        // fish.
        assertFalse(server.fish(onlyFish().getGuid()).isNull("Video"));
    }

    @Test
    public void shakeOnTheMainScreenOpensTheAddScreenWithTheCamera() throws Exception {
        // A shadow accelerometer is added so MainActivity has a sensor to register its shake
        // listener on.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        grantAllPermissions();
        // MainActivity is built from the intent the password screen sent, and the controller is
        // kept so the test can pause and resume it below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                nextStarted(submitPassword("RED123"))).setup();

        // Gravity alone is no shake; a hard jolt is, and a second within half a second is the same shake.
        shake(sensors, accelerometer, 0, 0, 9.81f);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        shake(sensors, accelerometer, 25, 10, 9.81f);
        shake(sensors, accelerometer, -25, -10, 9.81f);
        // The two jolts fall within half a second, so only one Add intent is started; the second
        // poll returning null proves it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(Add.class.getName(), intent.getComponent().getClassName());
        Add add = Robolectric.buildActivity(Add.class, intent).setup().get();
        // Add forwards straight to AddCamera and finishes itself.
        assertEquals(AddCamera.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());

        // Shakes are listened for only while the main screen is in front.
        main.pause();
        // Pausing unregisters the listener entirely; resuming registers exactly one, not a second
        // alongside an old one.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        main.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    /**
     * Delivers one accelerometer reading of x, y and z to every listener registered on the
     * shadowed SensorManager.
     */
    private static void shake(SensorManager sensors, Sensor accelerometer, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }
}
