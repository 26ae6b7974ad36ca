/*
 * Runs one long Robolectric scenario through the catches-by-day listings. It seeds fish for two
 * anglers, for another team and for a far-off day, then opens the day list from the account
 * screen. It filters that list by angler through FilterOptions, then opens one day's fish to play
 * a pulled video, edit one fish and delete another. The helpers seed fish through the same Utils
 * call the add flow uses, build adapter rows on demand, read row text and pick popup menu items.
 * Every step shares the Realm store on MyApplication and hands activities on by their started
 * intents, so the steps must run in this order.
 */
package zwee.ly.listings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.account.MyAccountTest;
import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.dao.Angler;
import zwee.ly.database.Fish;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.record.Add;
import zwee.ly.video.VideoActivity;

public class ListingsTest extends KeepnetTestBase {

    /**
     * Seeds a fish of species 1 with no photo through Utils.addFishFromModel; the video path may
     * be null.
     */
    private static void addFish(String guid, int anglerId, double size, String video) {
        AddFishModel model = new AddFishModel();
        model.guid = guid;
        model.anglerId = anglerId;
        model.speciesId = 1;
        model.size = size;
        model.videoPath = video;
        Utils.addFishFromModel(model);
    }

    /**
     * Builds the adapter's view for a position with no recycled view, so a row can be read without
     * laying out the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first stored fish with that GUID, or null once it has been deleted.
     */
    private static Fish stored(String guid) {
        return MyApplication.realm.where(Fish.class).equalTo("guid", guid).findFirst();
    }

    /**
     * Opens the row's options popup and fires the chosen item straight on its click listener, as
     * tapping it would.
     */
    private static void chooseFromMenu(View row, int item) {
        row.findViewById(R.id.options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void catchesByDayFilteredByAnglerOpenADaysFishToPlayEditAndDelete() throws Exception {
        MainActivity main = logIn("RED123");
        addFish("a1", 1, 40, null);
        addFish("a2", 1, 35, null);
        addFish("b1", 2, 50, null);
        addFish("b2", 2, 60, null);
        addFish("x1", 1, 99, null);
        // This is the friendly date of a fish added now; the day intent is later checked against
        // it.
        String today = stored("a1").getFriendly_date();
        // Realm objects can only be changed inside a transaction.
        MyApplication.realm.beginTransaction();
        stored("a2").setRemote_video("http://localhost/media/a2.mp4");   // pulled: no local file
        stored("x1").setTeamId(2);   // another team's, logged in before on this phone
        // Only b2 moves to another day, which gives the list a second day row.
        stored("b2").setFriendly_date("01 Jan 2099");
        stored("b2").setDate_time("2099-01-01T09:30:00");
        MyApplication.realm.commitTransaction();

        MyAccountTest.openAccount(main);
        main.findViewById(R.id.catches_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = main.findViewById(R.id.listings_container).findViewById(R.id.list);
        // There are three rows: a header at 0, then today and the 2099 day. The header counts 4
        // fish because x1 belongs to another team.
        assertEquals(3, days.getAdapter().getCount());
        assertEquals("4 fish", text(row(days, 0), R.id.total_fish));
        assertEquals("3 fish", text(row(days, 1), R.id.fish_count));
        // Today's length is the sum of a1, a2 and b1: 40 + 35 + 50 = 125.0.
        assertEquals("125.0", text(row(days, 1), R.id.length));
        assertEquals("1 fish", text(row(days, 2), R.id.fish_count));
        assertEquals("01", text(row(days, 2), R.id.date));

        // The filter menu item starts FilterOptions, and the test builds that activity from the
        // intent itself.
        shadowOf(main).clickMenuItem(R.id.filter);
        Intent filterIntent = shadowOf(main).getNextStartedActivity();
        FilterOptions filter = Robolectric.buildActivity(FilterOptions.class, filterIntent).setup().get();
        ListView anglers = filter.findViewById(R.id.list);
        assertEquals(4, anglers.getAdapter().getCount());
        // Picking row 1 finishes the filter screen with a result. The later 75.0 total (40 + 35)
        // shows that only angler 1's fish were kept.
        row(anglers, 1).performClick();
        assertTrue(filter.isFinishing());
        // Hands the filter's result back to the main activity as the system would, so the list
        // view must be fetched again.
        shadowOf(main).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        days = main.findViewById(R.id.listings_container).findViewById(R.id.list);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("2 fish", text(row(days, 1), R.id.fish_count));
        assertEquals("75.0", text(row(days, 1), R.id.length));

        row(days, 1).performClick();
        Intent dayIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(today, dayIntent.getStringExtra("friendly_date"));
        SingleDayListings day = Robolectric.buildActivity(SingleDayListings.class, dayIntent).setup().get();
        ListAdapter fish = day.listview.getAdapter();
        // The day adapter holds one item beyond its fish, hence the minus one; the two fish are a1
        // and a2.
        assertEquals(2, fish.getCount() - 1);
        assertEquals("Alice Moss", ((zwee.ly.dao.Fish) fish.getItem(0)).angler);

        // Row 1 is a2, which has only a remote video, so playback uses that URL.
        row(day.listview, 1).findViewById(R.id.play).performClick();
        Intent play = shadowOf(day).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        assertEquals("http://localhost/media/a2.mp4", shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());

        // Editing a1 opens Add filled with its 40 size and with its angler ticked first.
        chooseFromMenu(row(day.listview, 0), R.id.edit);
        Intent edit = shadowOf(day).getNextStartedActivity();
        Add add = Robolectric.buildActivity(Add.class, edit).setup().get();
        assertEquals("40.0", ((TextView) add.findViewById(R.id.weight)).getText().toString());
        assertTrue(((Angler) ((ListView) add.findViewById(R.id.anglers)).getAdapter().getItem(0)).selected);

        // a1 is deleted once the dialog is confirmed, and idling runs the queued work. Five fish
        // less one leaves four in the store, x1 included, and one fish in the day list.
        chooseFromMenu(row(day.listview, 0), R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored("a1"));
        assertNotNull(stored("a2"));
        assertEquals(4, MyApplication.realm.where(Fish.class).findAll().size());
        assertEquals(1, day.listview.getAdapter().getCount() - 1);
    }
}
