/*
 * Checks the results tab against fish placed on the test server. It covers team and angler
 * rankings, the drill-down from a team to its anglers and from an angler to catches grouped by
 * species, and the feedback panel with retry. That panel is exercised both when the server refuses
 * the request and when it cannot be reached. Each list loads asynchronously, so every check first
 * waits for its adapter to be set before reading rows through the text helper.
 */
package zwee.ly.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.keepnet.pro.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import zwee.ly.KeepnetTestBase;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class ResultsTest extends KeepnetTestBase {

    @Test
    public void listsTeamsAndAnglersAndOpensTheirCatches() throws Exception {
        addFish(1, "r1", 1, 1, 40);     // Alice, Carp: 40 points
        addFish(1, "r2", 2, 2, 60);     // Bob, Pike: 90
        addFish(1, "r3", 2, 3, 20);     // Bob, Perch: 40
        addFish(1, "r4", 2, 2, 50);     // Bob, Pike: 75
        addFish(2, "b1", 4, 1, 150);    // Dave, Carp: 150
        addFish(1, "r5", 1, 2, 30);     // Alice, Pike under its minimum: out of the bag, not counted
        MainActivity main = logIn("RED123");
        final ListView list = openResults(main);
        waitFor(() -> list.getAdapter() != null);
        // Red Herrings score Alice 40 plus Bob 90 + 40 + 75, which is 245 over four counted fish;
        // Alice's under-size Pike is left out of both count and points.
        assertEquals(Arrays.asList("1 Red Herrings 4 245.000", "2 Blue Fins 1 150.000"), rows(list));
        // These results are validated, so no validation notice shows.
        assertFalse(main.findViewById(R.id.validation_message_layout).isShown());

        // The anglers toggle ranks every angler in the competition, including Carol Weir with no
        // fish.
        main.findViewById(R.id.anglers).performClick();
        assertEquals(Arrays.asList("1 Bob Reed 3 205.000", "2 Dave Pool 1 150.000", "3 Alice Moss 1 40.000",
                "4 Carol Weir 0 0.000"), rows(list));
        main.findViewById(R.id.teams).performClick();
        // Back on teams, the first row, Red Herrings, is opened.
        list.getAdapter().getView(0, null, list).performClick();

        Intent team = shadowOf(main).getNextStartedActivity();
        assertEquals(AnglersListActivity.class.getName(), team.getComponent().getClassName());
        Activity anglers = Robolectric.buildActivity(AnglersListActivity.class, team).setup().get();
        final ListView anglerList = anglers.findViewById(R.id.list);
        waitFor(() -> anglerList.getAdapter() != null);
        // The team screen lists only that team's anglers, so Dave of Blue Fins is absent.
        assertEquals(Arrays.asList("1 Bob Reed 3 205.000", "2 Alice Moss 1 40.000", "3 Carol Weir 0 0.000"),
                rows(anglerList));
        anglerList.getAdapter().getView(0, null, anglerList).performClick();

        Intent angler = shadowOf(anglers).getNextStartedActivity();
        assertEquals(AnglerFishActivity.class.getName(), angler.getComponent().getClassName());
        Activity catches = Robolectric.buildActivity(AnglerFishActivity.class, angler).setup().get();
        final StickyListHeadersListView fishList = catches.findViewById(R.id.list);
        waitFor(() -> fishList.getAdapter() != null);
        // Catches are grouped by species id: header 2, Pike, totals 90 + 75 = 165 points over two
        // fish, and header 3, Perch, has 40 over one.
        FishAdapter fish = (FishAdapter) fishList.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < fish.getCount(); i++) {
            View header = fish.getHeaderView(i, null, fishList);
            // Each line joins the header's id and three header fields with the row's size, so
            // every row of a group repeats its header.
            shown.add(fish.getHeaderId(i) + " " + text(header, R.id.date) + " " + text(header, R.id.day_count) + " " + text(header, R.id.total_weight)
                    + ": " + text(fish.getView(i, null, fishList), R.id.weight));
        }
        assertEquals(Arrays.asList("2 Pike 2 165.000 pts: 60.000cm", "2 Pike 2 165.000 pts: 50.000cm",
                "3 Perch 1 40.000 pts: 20.000cm"), shown);
    }

    @Test
    public void serverMessageAndNoConnectionShowFeedbackWithRetry() throws Exception {
        MainActivity main = logIn("BAY123");
        // The real token is kept so it can be restored once the server's refusal has been seen.
        String token = MyApplication.accessToken;
        // With a token the server does not accept, the request fails and the server's message
        // shows under the title "Oops".
        MyApplication.accessToken = "expired";
        final ListView list = openResults(main);
        final TextView title = main.findViewById(R.id.feedback_title);
        waitFor(() -> title.isShown());
        assertEquals("Oops", title.getText().toString());
        assertEquals("Invalid access token. Please log in again.", text(main.findViewById(R.id.feedback_layout), R.id.feedback_message));

        MyApplication.accessToken = token;
        // Nothing is expected to accept connections on port 1 of localhost, so the retry fails
        // with "No connection".
        System.setProperty("keepnet.server", "http://localhost:1/");
        main.findViewById(R.id.feedback_retry).performClick();
        waitFor(() -> title.isShown() && title.getText().toString().equals("No connection"));

        // Restoring the server address lets the next retry load the list and hide the feedback.
        System.setProperty("keepnet.server", server.baseUrl());
        main.findViewById(R.id.feedback_retry).performClick();
        waitFor(() -> list.getAdapter() != null);
        assertFalse(title.isShown());
        // Both teams are listed with no fish and no points.
        assertEquals(Arrays.asList("1 Harbour Crew 0 0.000", "2 Solo Sailor 0 0.000"), rows(list));
        // Bay Classic's results are not validated yet.
        assertTrue(main.findViewById(R.id.validation_message_layout).isShown());
    }

    /**
     * Tab 3 holds the results; the list's adapter stays null until the results arrive.
     */
    private static ListView openResults(MainActivity main) {
        MyApplication.tabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.list);
    }

    /**
     * Posts one fish as JSON to the given team on the test server; every fish uses lodge 1 and the
     * same fixed date.
     */
    private void addFish(int teamId, String guid, int anglerId, int speciesId, double size) throws Exception {
        server.addFishForTeam(teamId, "{\"GUID\": \"" + guid + "\", \"AnglerId\": " + anglerId + ", \"SpeciesId\": "
                + speciesId + ", \"LodgeId\": 1, \"Size\": " + size + ", \"Date\": \"2026-12-17T10:00:00\"}");
    }

    /**
     * "rank name count points" for each row.
     */
    private static List<String> rows(ListView list) {
        // Each row is inflated fresh, with no view to reuse.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.position) + " " + text(row, R.id.name) + " " + text(row, R.id.total_count)
                    + " " + text(row, R.id.total_weight));
        }
        return out;
    }

    /**
     * Assumes the view with this id exists and is a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
