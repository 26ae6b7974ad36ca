/*
 * Robolectric tests of the My Net tab and its sync, plus static helpers that FishDetailTest
 * reuses. Fish are seeded through Utils.addFishFromModel as the add flow saves them. Rows are
 * rebuilt from the sticky-header adapter and flattened into one species|angler|size|points|state
 * string, and sync is started from the main menu. The sync tests run against the server field,
 * which is fed server-side fish as JSON, told to refuse syncing or stopped. They poll with waitFor
 * because the sync results arrive later.
 */
package zwee.ly.mynet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.keepnet.pro.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import zwee.ly.KeepnetTestBase;
import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Fish;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class MyNetTest extends KeepnetTestBase {

    /** Saves a fish as the add flow does (with a video when media ends in .mp4, else a photo) and returns its GUID. */
    static String addFish(int anglerId, int speciesId, double size, String media) {
        AddFishModel model = new AddFishModel();
        model.guid = UUID.randomUUID().toString();
        model.anglerId = anglerId;
        model.speciesId = speciesId;
        model.size = size;
        // Every fish gets the same coordinates, and FishDetailTest's marker check relies on them.
        model.latitude = 51.5;
        model.longitude = -0.25;
        // Media that doesn't end in .mp4, including null or a name with no extension, goes in as
        // the photo path.
        if (media != null && media.endsWith(".mp4")) model.videoPath = media;
        else model.photoPath = media;
        Utils.addFishFromModel(model);
        return model.guid;
    }

    /**
     * Writes a tiny file with the given name into the app's files directory and returns its path.
     * Its content is plain text, not a real image or video, and serves only as bytes to compare
     * after an upload or a save.
     */
    static String mediaFile(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        Files.write(file.toPath(), ("bytes of " + name).getBytes());
        return file.getPath();
    }

    /**
     * First stored fish with the GUID, or null when there is none.
     */
    static Fish stored(String guid) {
        return MyApplication.realm.where(Fish.class).equalTo("guid", guid).findFirst();
    }

    /**
     * Selects tab 1 and idles the looper so the fragment transaction runs, then returns the
     * fragment now in the container.
     */
    static MyNet openMyNet(MainActivity main) {
        MyApplication.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (MyNet) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static StickyListHeadersAdapter rows(MyNet net) {
        return net.listview.getAdapter();
    }

    static View row(MyNet net, int position) {
        return rows(net).getView(position, null, net.listview);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Species|angler|size|points|state of a row. */
    private static String rowText(MyNet net, int position) {
        View row = row(net, position);
        return text(row, R.id.name) + "|" + text(row, R.id.angler) + "|" + text(row, R.id.weight) + "|" + text(row, R.id.points)
                + (row.findViewById(R.id.action_imageview).getVisibility() == View.VISIBLE ? "|pending" : "|synced");
    }

    /**
     * Returns false while the adapter is still null before the first load, so waitFor can poll it
     * safely.
     */
    private static boolean listed(MyNet net, int count) {
        return rows(net) != null && rows(net).getCount() == count;
    }

    /**
     * JSON for a fish as the server holds it: the coordinates are strings and the size is a whole
     * number.
     */
    private static String serverFish(String guid, int anglerId, int speciesId, int size, String date) {
        return "{\"GUID\":\"" + guid + "\",\"AnglerId\":" + anglerId + ",\"SpeciesId\":" + speciesId + ",\"LodgeId\":1,\"Size\":"
                + size + ",\"Latitude\":\"51\",\"Longitude\":\"0\",\"Date\":\"" + date + "\"}";
    }

    @Test
    public void listsTheTeamsFishByDayNewestFirst() throws Exception {
        MainActivity main = logIn("RED123");
        MyNet net = openMyNet(main);
        assertTrue(net.rootView.findViewById(R.id.feedback_layout).isShown());
        assertEquals("No fish yet", text(net.rootView, R.id.feedback_title));

        // The older fish is moved to 2020 in both its date_time and friendly_date. The one added
        // after it keeps today's date.
        String old = addFish(2, 2, 60, null);
        MyApplication.realm.beginTransaction();
        stored(old).setDate_time("2020-01-02T09:30:00");
        stored(old).setFriendly_date("02 Jan 2020");
        MyApplication.realm.commitTransaction();
        addFish(1, 1, 20, null);
        // The fragment was opened before these fish existed, so it is refreshed by hand.
        net.refresh();

        assertEquals(2, rows(net).getCount());
        assertEquals("Carp|Alice Moss|20.000cm|0.000pts|pending", rowText(net, 0));
        // A 60 Pike scores 60 x 1.5 = 90, using the Pike factor given in OverviewTest. Both rows
        // are pending because neither fish has synced.
        assertEquals("Pike|Bob Reed|60.000cm|90.000pts|pending", rowText(net, 1));
        // The two fish sit under different day headers, and the older one's header shows weekday
        // and date.
        assertNotEquals(rows(net).getHeaderId(0), rows(net).getHeaderId(1));
        assertEquals("Thu 02 Jan 2020", text(rows(net).getHeaderView(1, null, null), R.id.date));
    }

    @Test
    public void onlineSyncUploadsEachFishThenPullsAndDropsAnInvalidOne() throws Exception {
        MainActivity main = logIn("RED123");
        String photo = mediaFile("carp.jpg");
        String uploaded = addFish(1, 1, 40, photo);
        String unknown = addFish(2, 3, 20, mediaFile("perch.jpg"));
        // Edited on this device, but the server never had it.
        MyApplication.realm.beginTransaction();
        // Marking it edited makes sync send it as an update to a fish the server doesn't know.
        stored(unknown).setSynced("edited");
        MyApplication.realm.commitTransaction();
        server.addFishForTeam(1, serverFish("other-device", 3, 2, 55, "2020-01-02T08:00:00"));
        MyNet net = openMyNet(main);

        shadowOf(main).clickMenuItem(R.id.sync);
        // Waits until the pulled fish is stored and the list shows two rows.
        waitFor(() -> stored("other-device") != null && listed(net, 2));

        // The fish the server refused is dropped from the store. The uploaded one is synced and
        // keeps the server's photo URL, whose bytes match the local file.
        assertNull(stored(unknown));
        assertEquals("synced", stored(uploaded).getSynced());
        String remote = server.fish(uploaded).getString("Photo");
        assertEquals(remote, stored(uploaded).getRemote_photo());
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), new URL(remote).openStream().readAllBytes());
        assertEquals("Carp|Alice Moss|40.000cm|40.000pts|synced", rowText(net, 0));
        // The pulled 55 Pike scores 55 x 1.5 = 82.5.
        assertEquals("Pike|Carol Weir|55.000cm|82.500pts|synced", rowText(net, 1));
    }

    @Test
    public void refusedOrFailedOnlineSyncSaysSoAndKeepsTheFishPending() throws Exception {
        MainActivity main = logIn("RED123");
        String guid = addFish(1, 1, 40, mediaFile("carp.jpg"));
        MyNet net = openMyNet(main);
        // From here the server answers sync with a refusal, which shows as a dialog.
        server.setSyncing(false);

        shadowOf(main).clickMenuItem(R.id.sync);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Syncing is closed for this competition.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // With the server stopped, the next sync can't connect and shows a toast. In both cases
        // the fish stays new and its row pending.
        server.stop();

        shadowOf(main).clickMenuItem(R.id.sync);
        waitFor(() -> "Please make sure you have a working internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new", stored(guid).getSynced());
        assertTrue(rowText(net, 0).endsWith("pending"));
    }

    @Test
    public void offlineSyncSendsAllPendingFishInOneBatchAndPulls() throws Exception {
        MainActivity main = logIn("BAY123");
        // Two pending video fish of species 4 by different anglers, with sizes 3 and 5.
        String first = addFish(5, 4, 3, mediaFile("bass1.mp4"));
        String second = addFish(6, 4, 5, mediaFile("bass2.mp4"));
        MyNet net = openMyNet(main);

        shadowOf(main).clickMenuItem(R.id.sync);
        waitFor(() -> "synced".equals(stored(first).getSynced()) && "synced".equals(stored(second).getSynced())
                && rowText(net, 0).endsWith("synced"));

        // The fish reaches the server without its video.
        assertTrue(server.fish(first).isNull("Video"));
        // Row order isn't checked, so both rows are joined and searched. Sizes 3 and 5 show as
        // Medium at 30 pts and Large at 50 pts.
        String rows = rowText(net, 0) + " " + rowText(net, 1);
        assertTrue(rows, rows.contains("Sea Bass|Erin Shore|Medium|30.000pts|synced"));
        assertTrue(rows, rows.contains("Sea Bass|Frank Hook|Large|50.000pts|synced"));
    }

    @Test
    public void pullAddsFishFromOtherDevicesAndDropsFishDeletedThere() throws Exception {
        MainActivity main = logIn("RED123");
        // A fish that only the server has, as if caught on another device.
        server.addFishForTeam(1, serverFish("a", 3, 2, 55, "2020-01-02T08:00:00"));
        MyNet net = openMyNet(main);

        shadowOf(main).clickMenuItem(R.id.sync);
        waitFor(() -> listed(net, 1));
        assertEquals("Pike|Carol Weir|55.000cm|82.500pts|synced", rowText(net, 0));

        // Between the two syncs the server drops a and gains b. The second sync must therefore
        // remove a locally and add the 16 Perch, worth 16 x 2 = 32.
        server.deleteFish("a");
        server.addFishForTeam(1, serverFish("b", 1, 3, 16, "2020-01-03T08:00:00"));
        shadowOf(main).clickMenuItem(R.id.sync);
        waitFor(() -> stored("a") == null && listed(net, 1) && rowText(net, 0).startsWith("Perch"));
        assertEquals("Perch|Alice Moss|16.000cm|32.000pts|synced", rowText(net, 0));
        // Sent without a photo or video: its detail and the Overview's top catches still open.
        row(net, 0).performClick();
        Robolectric.buildActivity(FishDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MyApplication.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
