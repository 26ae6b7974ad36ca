/*
 * Tests Utils helpers that read MyApplication state. One is the check that a timestamp falls
 * within the tournament's range; the others are the per-day all-species checks, which depend on
 * each species' bag limit and minimum size. The second test logs in as Red Herrings to get its
 * species and anglers, sets bag limits in one Realm transaction, and adds fish through
 * Utils.addFishFromModel.
 */
package zwee.ly.c2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zwee.ly.KeepnetTestBase;
import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Anglers;
import zwee.ly.database.Fish;
import zwee.ly.database.Spec;
import zwee.ly.keepnet.MyApplication;

public class UtilsTest extends KeepnetTestBase {

    @Test
    public void requiredDatesIncludeTheFirstAndLastDayWhole() {
        // Both bounds are midnight timestamps, yet the asserts show the whole of the last day
        // counts.
        MyApplication.tournament_start_date = "2026-12-01T00:00:00";
        MyApplication.tournament_end_date = "2026-12-31T00:00:00";
        assertFalse(Utils.isWithinRequiredDates("2026-11-30T23:59:59"));
        assertTrue(Utils.isWithinRequiredDates("2026-12-01T00:00:00"));
        assertTrue(Utils.isWithinRequiredDates("2026-12-31T23:59:59"));
        assertFalse(Utils.isWithinRequiredDates("2027-01-01T00:00:00"));
    }

    @Test
    public void allSpeciesForADayNeedEachBagLimitAtTheMinimumSize() throws Exception {
        nextStarted(submitPassword("RED123"));
        MyApplication.realm.beginTransaction();
        for (Spec s : Utils.getAllSpeciesList()) {
            // Species 3, Perch, needs two qualifying fish a day; every other species needs one.
            s.setBag_limit(s.getSpeciesId() == 3 ? 2 : 1);
        }
        MyApplication.realm.commitTransaction();
        Anglers alice = MyApplication.realm.where(Anglers.class).equalTo("id", 1).findFirst();

        addFish("a1", 1, 1, 40);      // Carp
        addFish("a2", 1, 2, 60);      // Pike
        addFish("a3", 1, 3, 15);      // Perch at its minimum
        // 14.9 is just under the Perch minimum of 15, which a3 meets exactly.
        addFish("b1", 2, 3, 14.9);    // Perch under it
        assertTrue(fish("a3").isInBag());
        assertEquals(30, fish("a3").getPoints(), 0.001);
        assertFalse(fish("b1").isInBag());
        assertEquals(0, fish("b1").getPoints(), 0);
        String today = fish("a1").getFriendly_date();
        // Perch has one qualifying fish of the two its bag limit needs, so the day is not
        // complete.
        assertFalse(Utils.hasTeamCaughtAllSpeciesForDay(today));

        addFish("b2", 2, 3, 20);
        assertTrue(Utils.hasTeamCaughtAllSpeciesForDay(today));
        assertFalse(Utils.hasTeamCaughtAllSpeciesForDay("01 Jan 2000"));
        // b2 completes Perch for the team, but Alice still has only one Perch until a4 is added.
        assertFalse(Utils.hasAnglerCaughtAllSpeciesForDay(today, alice));
        addFish("a4", 1, 3, 16);
        assertTrue(Utils.hasAnglerCaughtAllSpeciesForDay(today, alice));
    }

    private static void addFish(String guid, int anglerId, int speciesId, double size) {
        AddFishModel model = new AddFishModel();
        model.guid = guid;
        model.anglerId = anglerId;
        model.speciesId = speciesId;
        model.size = size;
        Utils.addFishFromModel(model);
    }

    private static Fish fish(String guid) {
        return MyApplication.realm.where(Fish.class).equalTo("guid", guid).findFirst();
    }
}
