/*
 * Exercises the Add screen as an edit form. Each test stores a fish through the same model the add
 * flow uses, opens it from My Net's detail screen, changes fields and saves. editFirstFish keeps
 * the detail screen's controller in the detail field, so closedAfterEdit must follow it to resume
 * that screen and check that it closed. The second test also syncs to the server to show how a
 * later edit changes the fish's sync state and points.
 */
package zwee.ly.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import co.keepnet.pro.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import zwee.ly.KeepnetTestBase;
import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Fish;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.mynet.FishDetailActivity;
import zwee.ly.mynet.MyNet;

public class AddFormTest extends KeepnetTestBase {

    /**
     * Clicks the inflated row view itself rather than the list item, so the row's own click
     * listener picks the angler.
     */
    private static void tapAngler(Add add, int position) {
        ListView list = add.findViewById(R.id.anglers);
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * Finds the fish by guid; findFirst gives null when nothing matches.
     */
    private static Fish stored(String guid) {
        return MyApplication.realm.where(Fish.class).equalTo("guid", guid).findFirst();
    }

    /**
     * Joins species, angler, lodge, weight, points and sync state with pipes, for example
     * "Perch|Carol Weir|South Lodge|40.0|80.0|new".
     */
    private static String summary(Fish fish) {
        return fish.getSpecies() + "|" + fish.getAngler() + "|" + fish.getLodge() + "|" + fish.getWeight() + "|"
                + fish.getPoints() + "|" + fish.getSynced();
    }

    @Test
    public void editWithOneAnglerAndSizeBandsSavesTheChosenBand() throws Exception {
        ActivityController<MainActivity> main = openMain("SOLO123");
        // A size of 1 in this size-band competition shows as the "Small" band when edited.
        addFish(7, 4, 0, 1, "bass.mp4");
        Add add = editFirstFish(main);
        View save = add.findViewById(R.id.save);
        // With bands, the numeric size field is hidden and the band label shows instead.
        assertEquals(View.GONE, add.findViewById(R.id.weight).getVisibility());
        assertEquals("Small", ((TextView) add.findViewById(R.id.size_band)).getText().toString());

        add.findViewById(R.id.size_band).performClick();
        // Idling lets the dialog show and lay out its RecyclerView, whose rows only exist after
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        // The band list is the first child of the dialog's custom area.
        RecyclerView bands = (RecyclerView) ((ViewGroup) add.sizeBandsDialog.findViewById(R.id.custom)).getChildAt(0);
        // The third band, "Large", is picked; the dialog closes, and its weight of 5.0 gives 50.0
        // points.
        bands.getChildAt(2).findViewById(R.id.container).performClick();
        assertFalse(add.sizeBandsDialog.isShowing());
        assertEquals("Large", ((TextView) add.findViewById(R.id.size_band)).getText().toString());
        assertTrue(save.isEnabled());
        save.performClick();

        Fish fish = MyApplication.realm.where(Fish.class).findFirst();
        // The lodge is empty and the fish is still "new" because it has never been synced.
        assertEquals("Sea Bass|Gina Cove||5.0|50.0|new", summary(fish));
        closedAfterEdit(main);
    }

    @Test
    public void editFromDetailSavesToTheSameFishAndClosesTheDetail() throws Exception {
        ActivityController<MainActivity> main = openMain("RED123");
        // Angler 1, species 3, lodge 2 and size 40; the form below shows both species and lodge at
        // spinner position 2.
        AddFishModel model = addFish(1, 3, 2, 40, "perch.jpg");

        // Not yet sent: a changed angler keeps it new. Save needs a size that is a number.
        Add edit = editFirstFish(main);
        EditText size = edit.findViewById(R.id.weight);
        assertEquals("40.0", size.getText().toString());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.species)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.lodge)).getSelectedItemPosition());
        assertTrue(edit.findViewById(R.id.save).isEnabled());
        // Save stays enabled only while the size parses as a number; a comma decimal disables it
        // at once, without a click.
        size.setText("4,8");
        assertFalse(edit.findViewById(R.id.save).isEnabled());
        size.setText("40");
        // Row 2 is Carol Weir.
        tapAngler(edit, 2);
        edit.findViewById(R.id.save).performClick();
        // A Perch of 40 scores 80.0 points, twice its size; the state stays "new" because the
        // server has not had it yet.
        assertEquals("Perch|Carol Weir|South Lodge|40.0|80.0|new", summary(stored(model.guid)));
        closedAfterEdit(main);

        // Once the server has it, a changed size makes it edited; under the Perch's minimum of 15 it leaves the bag.
        shadowOf(main.get()).clickMenuItem(R.id.sync);
        // waitFor polls until the asynchronous sync marks this guid as synced.
        waitFor(() -> "synced".equals(stored(model.guid).getSynced()));
        edit = editFirstFish(main);
        ((EditText) edit.findViewById(R.id.weight)).setText("10");
        edit.findViewById(R.id.save).performClick();
        // Still one fish: the edit updates the record under the same guid rather than adding
        // another.
        assertEquals(1, MyApplication.realm.where(Fish.class).findAll().size());
        assertEquals("Perch|Carol Weir|South Lodge|10.0|0.0|edited", summary(stored(model.guid)));
        closedAfterEdit(main);
    }

    /**
     * Controller of the detail screen opened by editFirstFish; closedAfterEdit reads it, so it is
     * only meaningful between those two calls.
     */
    private ActivityController<FishDetailActivity> detail;

    /**
     * Grants permissions and builds MainActivity from the intent the password screen started,
     * returning the controller so tests can pause and resume it.
     */
    private ActivityController<MainActivity> openMain(String password) throws Exception {
        grantAllPermissions();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(submitPassword(password))).setup();
    }

    /** Stores a fish as the add flow does, with a small media file of the given name. */
    private static AddFishModel addFish(int anglerId, int speciesId, int lodgeId, double size, String media) throws Exception {
        // A real file is written because the stored fish's video path points at it.
        File file = new File(app().getFilesDir(), media);
        Files.write(file.toPath(), "media".getBytes());
        AddFishModel model = new AddFishModel();
        model.guid = UUID.randomUUID().toString();
        model.anglerId = anglerId;
        model.speciesId = speciesId;
        model.lodgeId = lodgeId;
        model.size = size;
        model.videoPath = file.getPath();
        // addFishFromModel turns the ids into the stored species, angler and lodge names, as
        // summary later shows.
        Utils.addFishFromModel(model);
        return model;
    }

    /** Opens the first My Net row's detail screen and taps Edit. */
    private Add editFirstFish(ActivityController<MainActivity> main) {
        // Tab 1 is My Net; idling lets the fragment be in place before it is looked up.
        MyApplication.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        MyNet net = (MyNet) main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StickyListHeadersListView list = net.rootView.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        // Main is paused, as it would be once the detail screen is in front, before that screen's
        // intent is taken.
        main.pause();
        detail = Robolectric.buildActivity(FishDetailActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        // Edit is chosen from the detail menu, and the detail screen is paused in turn before next
        // builds Add from its intent.
        shadowOf(detail.get()).clickMenuItem(R.id.edit_fish);
        detail.pause();
        return AddFlowTest.next(detail.get(), Add.class);
    }

    /** Back from the saved edit: the detail screen closes and My Net is in front again. */
    private void closedAfterEdit(ActivityController<MainActivity> main) {
        // Resuming the detail screen after the save is when it should finish; main is then resumed
        // so later steps can act on it.
        detail.resume();
        assertTrue(detail.get().isFinishing());
        main.resume();
    }
}
