/*
 * Loads the app-wide settings from the "keepnet" preferences into static fields at process start,
 * opens the one Realm store the screens share through realm, then caches the team's angler names.
 * Screens read these fields directly, and the refresh flags let one screen tell others to reload.
 * loadAnglers queries realm by teamId, so it only works after onCreate has opened the store and
 * must run again when teamId changes.
 */
package zwee.ly.keepnet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import zwee.ly.dao.ListingToPost;
import zwee.ly.database.Anglers;

/**
 * Holds the app-wide state: the Realm store, the preferences and the logged-in competition's
 * settings, loaded from the preferences under the keys Login and MainActivity write.
 */
public class MyApplication extends Application {

    public static boolean DEBUG = false;

    public static Realm realm;
    public static SharedPreferences prefs;

    public static boolean loggedIn;
    public static int competitionId;
    public static String competitionTitle = "";
    public static int teamId;
    public static String team = "";
    public static String accessToken = "";
    public static String species = "";
    public static String unit = "";
    public static String tournament_start_date = "";
    public static String tournament_end_date = "";
    public static int limits;
    public static boolean limits_per_day;
    public static boolean species_multiplier;
    public static boolean species_multiplier_per_angler;
    public static boolean species_multiplier_per_day;
    public static float allSpeciesLimitBonus;
    public static boolean isSizeBands;
    public static int media_type;
    public static boolean competition_online;
    public static String deviceToken = "";
    /**
     * True until the 2.3.0 species import in MainActivity has run, which stores "firstRun2_3_0" as
     * false.
     */
    public static boolean firstRun2_3_0;
    public static String last_sync_pull_update = "";

    public static TabLayout tabLayout;
    public static ListingToPost listingToPost;

    /**
     * The names of the team's first four anglers, or "".
     */
    public static String angler1 = "";
    public static String angler2 = "";
    public static String angler3 = "";
    public static String angler4 = "";

    /**
     * The add flow that starts at AddCamera is the one in use.
     */
    public static boolean newAddFish = true;
    /**
     * Set by a screen that changed data; Add sets refreshOverview, refreshListings and
     * refreshSingleDayListings after saving a fish.
     */
    public static boolean refreshOverview;
    public static boolean refreshListings;
    public static boolean refreshSingleDayListings;
    public static boolean refreshResults;
    public static boolean fishEdited;

    public static Typeface regularTypeFace;

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences("keepnet", Context.MODE_PRIVATE);
        // Every read has a default, so a fresh install starts logged out with zero ids and empty
        // strings.
        loggedIn = prefs.getBoolean("logged_in", false);
        competitionId = prefs.getInt("competitionID", 0);
        competitionTitle = prefs.getString("competitionTitle", "");
        teamId = prefs.getInt("teamID", 0);
        team = prefs.getString("team", "");
        accessToken = prefs.getString("access_token", "");
        species = prefs.getString("species", "");
        unit = prefs.getString("unit", "");
        tournament_start_date = prefs.getString("tournament_start_date", "");
        tournament_end_date = prefs.getString("tournament_end_date", "");
        limits = prefs.getInt("limits", 0);
        // Stored keys do not always match field names (limit_per_day, AllSpeciesLimitBonus,
        // CompetitionOnline, last_sync_pull), so writers must use these spellings.
        limits_per_day = prefs.getBoolean("limit_per_day", false);
        species_multiplier = prefs.getBoolean("species_multiplier", false);
        species_multiplier_per_angler = prefs.getBoolean("species_multiplier_per_angler", false);
        species_multiplier_per_day = prefs.getBoolean("species_multiplier_per_day", false);
        allSpeciesLimitBonus = prefs.getFloat("AllSpeciesLimitBonus", 0);
        isSizeBands = prefs.getBoolean("size_bands", false);
        media_type = prefs.getInt("media_type", 0);
        competition_online = prefs.getBoolean("CompetitionOnline", false);
        deviceToken = prefs.getString("deviceToken", "");
        // Defaults to true, so an install that never stored the key still runs the import once.
        firstRun2_3_0 = prefs.getBoolean("firstRun2_3_0", true);
        last_sync_pull_update = prefs.getString("last_sync_pull", "");

        regularTypeFace = Typeface.create("sans-serif", Typeface.NORMAL);

        // Realm.init must run before the first getInstance.
        Realm.init(this);
        // A store written with an older schema version is upgraded by MyMigration when it opens;
        // this number must rise with any model change.
        realm = Realm.getInstance(new RealmConfiguration.Builder()
                .schemaVersion(8)
                .migration(new MyMigration())
                .build());

        // Runs last because it needs both realm and teamId set above.
        loadAnglers();
    }

    /**
     * Fills angler1 to angler4 from the team's Anglers in the store.
     */
    public static void loadAnglers() {
        // findAll has no sort, so angler1 to angler4 follow the store's result order.
        RealmResults<Anglers> anglers = realm.where(Anglers.class).equalTo("teamId", teamId).findAll();
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            // Slots past the team's size get "", and anglers beyond the fourth are dropped; for
            // example, two anglers leave names[2] and names[3] as "".
            names[i] = i < anglers.size() ? anglers.get(i).getName() : "";
        }
        angler1 = names[0];
        angler2 = names[1];
        angler3 = names[2];
        angler4 = names[3];
    }
}
