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

    /** Logs in and opens the one-screen form from the "Add a Fish" tab, as it opens when the camera flow is off. */
    private Add openForm(String password) throws Exception {
        MainActivity main = logIn(password);
        MyApplication.newAddFish = false;
        try {
            MyApplication.tabLayout.getTabAt(2).select();
        } finally {
            MyApplication.newAddFish = true;
        }
        return AddFlowTest.next(main, Add.class);
    }

    private static void tapAngler(Add add, int position) {
        ListView list = add.findViewById(R.id.anglers);
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static Fish stored(String guid) {
        return MyApplication.realm.where(Fish.class).equalTo("guid", guid).findFirst();
    }

    private static String summary(Fish fish) {
        return fish.getSpecies() + "|" + fish.getAngler() + "|" + fish.getLodge() + "|" + fish.getWeight() + "|"
                + fish.getPoints() + "|" + fish.getSynced();
    }

    @Test
    public void formWithSeveralAnglersOffersSaveOnlyWhenAnglerAndSizeAreGiven() throws Exception {
        AddFlowTest.gpsFix(52.25, 1.5);
        Add add = openForm("RED123");
        View save = add.findViewById(R.id.save);
        EditText size = add.findViewById(R.id.weight);
        assertFalse(save.isEnabled());
        size.setText("48");
        assertFalse(save.isEnabled());
        tapAngler(add, 1);
        assertTrue(save.isEnabled());
        size.setText("4,8");
        assertFalse(save.isEnabled());
        size.setText("48");
        ((Spinner) add.findViewById(R.id.species)).setSelection(1);
        ((Spinner) add.findViewById(R.id.lodge)).setSelection(1);
        save.performClick();

        assertTrue(add.isFinishing());
        Fish fish = MyApplication.realm.where(Fish.class).findFirst();
        // Under the Pike's minimum of 50: out of the bag, no points.
        assertEquals("Pike|Bob Reed|North Lodge|48.0|0.0|new", summary(fish));
        assertFalse(fish.isInBag());
        assertEquals("52.25,1.5", fish.getLatitude() + "," + fish.getLongitude());
    }

    @Test
    public void formWithOneAnglerAndSizeBandsSavesTheChosenBand() throws Exception {
        Add add = openForm("SOLO123");
        View save = add.findViewById(R.id.save);
        assertEquals(View.GONE, add.findViewById(R.id.weight).getVisibility());
        assertFalse(save.isEnabled());

        add.findViewById(R.id.size_band).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView bands = (RecyclerView) ((ViewGroup) add.sizeBandsDialog.findViewById(R.id.custom)).getChildAt(0);
        bands.getChildAt(2).findViewById(R.id.container).performClick();
        assertFalse(add.sizeBandsDialog.isShowing());
        assertEquals("Large", ((TextView) add.findViewById(R.id.size_band)).getText().toString());
        assertTrue(save.isEnabled());
        save.performClick();

        Fish fish = MyApplication.realm.where(Fish.class).findFirst();
        assertEquals("Sea Bass|Gina Cove||5.0|50.0|new", summary(fish));
    }

    @Test
    public void editFromDetailSavesToTheSameFishAndClosesTheDetail() throws Exception {
        grantAllPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                nextStarted(submitPassword("RED123"))).setup();
        File photo = new File(app().getFilesDir(), "perch.jpg");
        Files.write(photo.toPath(), "photo".getBytes());
        AddFishModel model = new AddFishModel();
        model.guid = UUID.randomUUID().toString();
        model.anglerId = 1;
        model.speciesId = 3;
        model.lodgeId = 2;
        model.size = 40;
        model.photoPath = photo.getPath();
        Utils.addFishFromModel(model);

        // Not yet sent: a changed angler keeps it new.
        Add edit = editFirstFish(main);
        assertEquals("40.0", ((EditText) edit.findViewById(R.id.weight)).getText().toString());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.species)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.lodge)).getSelectedItemPosition());
        assertTrue(edit.findViewById(R.id.save).isEnabled());
        tapAngler(edit, 2);
        edit.findViewById(R.id.save).performClick();
        assertEquals("Perch|Carol Weir|South Lodge|40.0|80.0|new", summary(stored(model.guid)));
        closedAfterEdit(main);

        // Once the server has it, a changed size makes it edited.
        shadowOf(main.get()).clickMenuItem(R.id.sync);
        waitFor(() -> "synced".equals(stored(model.guid).getSynced()));
        edit = editFirstFish(main);
        ((EditText) edit.findViewById(R.id.weight)).setText("45");
        edit.findViewById(R.id.save).performClick();
        assertEquals(1, MyApplication.realm.where(Fish.class).findAll().size());
        assertEquals("Perch|Carol Weir|South Lodge|45.0|90.0|edited", summary(stored(model.guid)));
        closedAfterEdit(main);
    }

    private ActivityController<FishDetailActivity> detail;

    /** Opens the first My Net row's detail screen and taps Edit. */
    private Add editFirstFish(ActivityController<MainActivity> main) {
        MyApplication.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        MyNet net = (MyNet) main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StickyListHeadersListView list = net.rootView.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        main.pause();
        detail = Robolectric.buildActivity(FishDetailActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        shadowOf(detail.get()).clickMenuItem(R.id.edit_fish);
        detail.pause();
        return AddFlowTest.next(detail.get(), Add.class);
    }

    /** Back from the saved edit: the detail screen closes and My Net is in front again. */
    private void closedAfterEdit(ActivityController<MainActivity> main) {
        detail.resume();
        assertTrue(detail.get().isFinishing());
        main.resume();
    }
}
