/*
 * Robolectric tests of the Overview tab: the empty state, team totals, top catches and ranked
 * angler rows under the app's scoring switches. Fish are seeded with a real image as their photo
 * and with lodge 2. The refresh helper sets scoring flags, competition dates and each species' bag
 * limit and bonuses on MyApplication and in Realm while the main activity is paused. It then
 * resumes the activity with refreshOverview set, so the Overview is rebuilt. shown and topCatches
 * read the list's header views and angler rows into strings, and each test's sums are worked out
 * from those settings.
 */
package zwee.ly.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Fish;
import zwee.ly.database.Spec;
import zwee.ly.database.Sponsors;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.mynet.FishDetailActivity;
import zwee.ly.record.Add;

public class OverviewTest extends KeepnetTestBase {

    @Test
    public void showsNoFishThenTotalsTopCatchesAndRankedAnglers() throws Exception {
        MainActivity main = logIn("RED123");
        // Before any fish exist, the Overview shows the no-fish feedback and hides the loader.
        View feedback = main.findViewById(R.id.feedback_layout);
        assertTrue(feedback.isShown());
        assertEquals("No fish yet", text(feedback, R.id.feedback_title));
        assertFalse(main.findViewById(R.id.loader_layout).isShown());

        // A sponsor image is shown, and tapping it starts an activity whose data is the sponsor's
        // link.
        View sponsor = main.findViewById(R.id.sponsor_image);
        assertTrue(sponsor.isShown());
        sponsor.performClick();
        assertEquals("https://example.com/lakeside-tackle", shadowOf(main).getNextStartedActivity().getDataString());

        // Points are size x factor (Carp 1, Pike 1.5, Perch 2); Alice's Pike is under its minimum.
        addFish("c1", 3, 2, 60);
        addFish("c2", 3, 1, 45);
        addFish("b1", 2, 1, 70);
        addFish("b2", 2, 3, 30);
        addFish("a1", 1, 1, 35);
        addFish("a2", 1, 3, 20);
        addFish("a3", 1, 2, 49);
        // The retry button reloads the Overview now that the fish have been added.
        main.findViewById(R.id.feedback_retry).performClick();
        // c1 Pike 60 x 1.5 = 90 plus c2 Carp 45 gives 135. b1 Carp 70 plus b2 Perch 30 x 2 gives
        // 130. a1 Carp 35 plus a2 Perch 20 x 2 gives 75, while a3 scores nothing and isn't
        // counted. The team has 6 fish and 340 points.
        assertEquals(Arrays.asList("6 340.000", "Carol Weir 2 135.000", "Bob Reed 2 130.000",
                "Alice Moss 2 75.000"), shown(main));
        ViewGroup cells = topCatches(main);
        List<String> top = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            top.add(text(cell, R.id.name).trim() + " " + text(cell, R.id.weight) + " " + text(cell, R.id.date));
        }
        // These are the top five by size among counted fish. The 49 Pike under its minimum is left
        // out, leaving 70, 60, 45, 35 and 30.
        assertEquals(Arrays.asList("Carp 70.000cm Bob Reed", "Pike 60.000cm Carol Weir", "Carp 45.000cm Carol Weir",
                "Carp 35.000cm Alice Moss", "Perch 30.000cm Bob Reed"), top);
        // Final because the waitFor lambda reads it.
        final ImageView image = cells.getChildAt(0).findViewById(R.id.photo);
        // Picasso hands over its finished loads in batches, after a delay.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return image.getDrawable() instanceof BitmapDrawable;
        });

        // Tapping the first top catch, b1, opens its detail screen.
        cells.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FishDetailActivity.class.getName(), detail.getComponent().getClassName());
        FishDetailActivity shown = Robolectric.buildActivity(FishDetailActivity.class, detail).setup().get();
        assertTrue(text(shown.getWindow().getDecorView(), R.id.bubble_title).startsWith("70.000cm Carp caught by Bob Reed"));
        // Not yet synced, so it can be deleted; an edit keeps its lodge.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the toolbar menu be built before delete_fish is looked up.
        assertNotNull(((Toolbar) shown.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete_fish));
        shadowOf(shown).clickMenuItem(R.id.edit_fish);
        Add edit = Robolectric.buildActivity(Add.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        assertEquals("South Lodge", ((Spinner) edit.findViewById(R.id.lodge)).getSelectedItem());
        // Saving without changes keeps lodge 2, which is then read back from Realm.
        edit.findViewById(R.id.save).performClick();
        assertEquals("South Lodge", MyApplication.realm.where(Fish.class).equalTo("guid", "b1").findFirst().getLodge());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void smallScreenShrinksHeaderTextToTenSp() throws Exception {
        MainActivity main = logIn("RED123");
        addFish("c1", 3, 1, 45);
        main.findViewById(R.id.feedback_retry).performClick();
        ListView list = main.findViewById(R.id.list);
        // The default screen is under 5 inches: 10sp at density 2.
        TextView total = list.getAdapter().getView(0, null, list).findViewById(R.id.total_fish);
        // 10sp at xhdpi density 2 gives 20px, the unit getTextSize returns.
        assertEquals(20f, total.getTextSize(), 0.01f);
    }

    @Test
    public void sizeFromBandMatchesTheWholeBandName() {
        // In this stored text XL comes before L and contains it, so a partial match would give 7;
        // matching the whole name gives 5.
        MyApplication.prefs.edit().putString("size_bands_content", "XL,7:L,5:").commit();
        assertEquals(5.0, Overview.getSizeFromBand("L"), 0);
    }

    @Test
    public void teamPointsFollowSpeciesMultipliersAndTeamLimits() throws Exception {
        // openMain keeps the controller so that refresh can pause and resume the activity.
        ActivityController<MainActivity> main = openMain("RED123");
        addFish("a1", 1, 1, 40);   // Alice, Carp: 40 points
        addFish("a2", 1, 2, 60);   // Alice, Pike: 90, yesterday
        addFish("b1", 2, 1, 50);   // Bob, Carp
        addFish("b2", 2, 3, 20);   // Bob, Perch: 40
        // Only a2 moves to yesterday, which gives per-day scoring two days.
        moveToYesterday("a2");

        // Per angler over the competition: Alice 130 x 2 species, Bob 90 x 2; the team 220 x 3.
        refresh(main, 0, false, true, false);
        assertEquals(Arrays.asList("4 660.000", "Alice Moss 2 260.000", "Bob Reed 2 180.000",
                "Carol Weir 0 0.000"), shown(main.get()));
        // Per day: Alice 40 x 1 + 90 x 1; the team 130 x 2 today + 90 x 1 yesterday.
        refresh(main, 0, false, true, true);
        assertEquals(Arrays.asList("4 350.000", "Bob Reed 2 180.000", "Alice Moss 2 130.000",
                "Carol Weir 0 0.000"), shown(main.get()));

        // Team limits: each species' limit bonus and bonus, and the all-species bonus, go to the team.
        refresh(main, 2, false, false, false);
        // 220 base points, plus Carp's 100 + 10 for reaching its bag of 2, Pike's 200 + 20,
        // Perch's 300 + 30 and 1000 for all species, make 1880. The angler rows keep only their
        // base points.
        assertEquals(Arrays.asList("4 1880.000", "Alice Moss 2 130.000", "Bob Reed 2 90.000",
                "Carol Weir 0 0.000"), shown(main.get()));
        // Per day: Carp and Perch today, Pike yesterday; no day has all species.
        refresh(main, 2, true, false, false);
        // Per day: 220, plus Carp's 110 and Perch's 330 today and Pike's 220 yesterday, makes 880.
        assertEquals("4 880.000", shown(main.get()).get(0));
    }

    @Test
    public void perDayAnglerMultiplierSkipsFishOutOfTheBag() throws Exception {
        ActivityController<MainActivity> main = openMain("RED123");
        addFish("a1", 1, 1, 40);   // Alice, Carp: 40 points
        addFish("a2", 1, 2, 30);   // Alice, Pike under its minimum: out of the bag
        refresh(main, 0, false, true, true);
        // The under-minimum Pike neither counts nor adds a species, so the row shows 1 fish and 40
        // x 1.
        assertEquals("Alice Moss 1 40.000", shown(main.get()).get(1));
    }

    @Test
    public void anglerLimitsAddBonusesToAnglerAndTeam() throws Exception {
        ActivityController<MainActivity> main = openMain("BAY123");
        addFish("e1", 5, 4, 3);    // Erin, Medium: 30 points
        addFish("e2", 5, 4, 5);    // Erin, Large: 50
        addFish("e3", 5, 4, 1);    // Erin, Small: 10, yesterday
        addFish("f1", 6, 4, 1);    // Frank, Small
        moveToYesterday("e3");

        // Erin reaches the bag limit (2) of the only species: 90 + 100 + 10 + 1000; Frank 10 + 10.
        refresh(main, 1, false, false, false);
        // The team's 1220 is 1200 + 20.
        assertEquals(Arrays.asList("4 1220.000", "Erin Shore 3 1200.000", "Frank Hook 1 20.000"), shown(main.get()));
        ViewGroup cells = topCatches(main.get());
        // Top catches show band names ordered by size: the size 5 Large comes first and a size 1
        // Small fourth.
        assertEquals("Large", text(cells.getChildAt(0), R.id.weight));
        assertEquals("Small", text(cells.getChildAt(3), R.id.weight));

        // Per day Erin reaches it today only, and gets the bonus on both days.
        refresh(main, 1, true, false, false);
        // 90 base, plus 110 for today's bag, 10 for yesterday and 1000, makes 1210. With the other
        // angler's 20, the team has 1230.
        assertEquals(Arrays.asList("4 1230.000", "Erin Shore 3 1210.000", "Frank Hook 1 20.000"), shown(main.get()));
    }

    @Test
    public void anglerBonusNeedsFishWithinTheDates() throws Exception {
        ActivityController<MainActivity> main = openMain("BAY123");
        addFish("e1", 5, 4, 3);    // Erin, Medium: 30 points
        refresh(main, 1, false, false, false);
        main.pause();   // the competition now ended before the catch: no species bonus
        // The end date is moved before today's catch while paused, and refreshOverview makes
        // resume rebuild. Only the 30 base points remain, with no bonus of any kind.
        MyApplication.tournament_end_date = "2000-12-31T23:59:59";
        MyApplication.refreshOverview = true;
        main.resume();
        assertEquals(Arrays.asList("1 30.000", "Erin Shore 1 30.000", "Frank Hook 0 0.000"), shown(main.get()));
    }

    private ActivityController<MainActivity> openMain(String password) throws Exception {
        grantAllPermissions();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(submitPassword(password))).setup();
    }

    /**
     * Sets the rules and the species' bag limits and bonuses (Carp 2, 100 and 10; Pike 1, 200, 20;
     * Perch 1, 300, 30; Sea Bass 2, 100, 10; all species 1000) while paused, so an update check
     * can't undo them, and comes back to the Overview as after adding a fish.
     */
    private static void refresh(ActivityController<MainActivity> main, int limits, boolean perDay,
                                boolean multiplier, boolean multiplierPerDay) {
        main.pause();
        MyApplication.limits = limits;
        MyApplication.limits_per_day = perDay;
        MyApplication.species_multiplier = multiplier;
        // The per-angler multiplier follows the same switch as the multiplier itself.
        MyApplication.species_multiplier_per_angler = multiplier;
        MyApplication.species_multiplier_per_day = multiplierPerDay;
        MyApplication.allSpeciesLimitBonus = 1000;
        // These dates are wide enough to hold every catch made now.
        MyApplication.tournament_start_date = "2000-01-01T00:00:00";
        MyApplication.tournament_end_date = "2999-12-31T23:59:59";
        MyApplication.realm.beginTransaction();
        // Changing Spec objects needs a Realm transaction.
        for (Spec s : Utils.getAllSpeciesList()) {
            int id = s.getSpeciesId();
            s.setBag_limit(id == 1 || id == 4 ? 2 : 1);
            s.setLimit_bonus_points(id == 4 ? 100 : id * 100);
            s.setBonus_points(id == 4 ? 10 : id * 10);
        }
        MyApplication.realm.commitTransaction();
        // Makes the resume below rebuild the Overview.
        MyApplication.refreshOverview = true;
        main.resume();
    }

    /**
     * JUnit makes a new instance for each test, so this image file is written once per test.
     */
    private File photo;

    void addFish(String guid, int anglerId, int speciesId, double size) throws IOException {
        if (photo == null) {   // a real image: the sponsor's
            photo = new File(app().getFilesDir(), "catch.png");
            // Decodes the sponsor's stored leaderboard image from Base64 into the file.
            Files.write(photo.toPath(), Base64.decode(MyApplication.realm.where(Sponsors.class).findFirst().getLeaderBoard(), Base64.DEFAULT));
        }
        AddFishModel model = new AddFishModel();
        model.guid = guid;
        model.anglerId = anglerId;
        model.speciesId = speciesId;
        model.size = size;
        model.lodgeId = 2;   // South Lodge
        model.photoPath = photo.getPath();
        Utils.addFishFromModel(model);
    }

    /**
     * Only friendly_date changes, to yesterday in dd MMM yyyy form and the default locale;
     * date_time keeps today.
     */
    private static void moveToYesterday(String guid) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        MyApplication.realm.beginTransaction();
        Fish fish = MyApplication.realm.where(Fish.class).equalTo("guid", guid).findFirst();
        fish.setFriendly_date(new SimpleDateFormat("dd MMM yyyy").format(yesterday.getTime()));
        MyApplication.realm.commitTransaction();
    }

    /**
     * The header's fish count and team points, then "name count points" per angler row.
     */
    private static List<String> shown(MainActivity main) {
        // Adapter position 0 is the totals header. Angler rows start after the list's header
        // views, which also hold the top catches at position 1.
        ListView list = main.findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list);
        List<String> out = new ArrayList<>();
        out.add(text(header, R.id.total_fish) + " " + text(header, R.id.total_weight));
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.name) + " " + text(row, R.id.total_count) + " " + text(row, R.id.total_weight));
        }
        return out;
    }

    private static ViewGroup topCatches(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        // Position 1 is the top-catches header, and its container holds one child per catch.
        return list.getAdapter().getView(1, null, list).findViewById(R.id.container);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
