package zwee.ly.c2.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Anglers;
import zwee.ly.database.Fish;
import zwee.ly.database.Lodge;
import zwee.ly.database.Spec;
import zwee.ly.keepnet.MyApplication;

/**
 * Static helpers: logging, screen and network checks, date formats, the species limit checks and
 * saving a fish from the add flow.
 */
public class Utils {

    /**
     * The stored form of a fish's date_time, for example "2020-05-01T14:05:00".
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static void Log(String msg) {
        android.util.Log.d("Keepnet", msg);
    }

    public static boolean isScreenDiagonalInchesGreaterThan(double inches, Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y) > inches;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The MIME type for the path's extension, or "" when the extension is missing or unknown.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = null;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        }
        return type == null ? "" : type;
    }

    //==============================================================================================
    // Dates
    //==============================================================================================

    /**
     * "2020-05-01T14:05:00" gives "2020-05-01". Text that does not start with a date is returned
     * as it is.
     */
    public static String stripOutTime(String date_time) {
        return reformat(date_time, "yyyy-MM-dd");
    }

    /**
     * "2020-05-01T14:05:00" gives "Fri 01 May 2020".
     */
    public static String convertDateToFriendly(String date_time) {
        return reformat(date_time, "EEE dd MMM yyyy");
    }

    /**
     * "2020-05-01T14:05:00" gives "2:05 PM".
     */
    public static String convertToFriendlyTime(String date_time) {
        return reformat(date_time, "h:mm a");
    }

    /**
     * "2020-05-01T14:05:00" gives "14:05".
     */
    public static String convertTime(String date_time) {
        return reformat(date_time, "HH:mm");
    }

    /**
     * Parses a date_time; null when it can't be parsed.
     */
    public static Date formatStringAsDate(String date_time) {
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).parse(date_time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The day of the month, for example "01".
     */
    public static String formatDateAsFriendlyDateString(Date date) {
        return date == null ? "" : new SimpleDateFormat("dd").format(date);
    }

    /**
     * The short month name, for example "May".
     */
    public static String formatDateAsFriendlyMonthString(Date date) {
        return date == null ? "" : new SimpleDateFormat("MMM").format(date);
    }

    private static String reformat(String date_time, String pattern) {
        // The parse reads only as much as the pattern needs, so "2020-05-01T14:05:00.123" also
        // works.
        String inPattern = pattern.equals("yyyy-MM-dd") ? pattern : DATE_TIME_FORMAT;
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date_time);
            return new SimpleDateFormat(pattern).format(date);
        } catch (ParseException e) {
            return date_time;
        }
    }

    //==============================================================================================
    // Scoring
    //==============================================================================================

    public static ArrayList<Spec> getAllSpeciesList() {
        ArrayList<Spec> list = new ArrayList<>();
        RealmResults<Spec> results = MyApplication.realm.where(Spec.class).findAll();
        for (int i = 0; i < results.size(); i++) {
            list.add(results.get(i));
        }
        return list;
    }

    /**
     * True when the date part of date_time lies between the tournament's start and end dates,
     * both included. False when any of them can't be parsed.
     */
    public static boolean isWithinRequiredDates(String date_time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date start = dateFormat.parse(MyApplication.tournament_start_date);
            Date end = dateFormat.parse(MyApplication.tournament_end_date);
            Date date = dateFormat.parse(date_time);
            return !date.before(start) && !date.after(end);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * True when, on friendly_date, the team caught at least bag_limit fish of at least the
     * minimum size of every species.
     */
    public static boolean hasTeamCaughtAllSpeciesForDay(String friendly_date) {
        return hasCaughtAllSpeciesForDay(friendly_date, null);
    }

    /**
     * The same as hasTeamCaughtAllSpeciesForDay for one angler's catches.
     */
    public static boolean hasAnglerCaughtAllSpeciesForDay(String friendly_date, Anglers angler) {
        return hasCaughtAllSpeciesForDay(friendly_date, angler);
    }

    private static boolean hasCaughtAllSpeciesForDay(String friendly_date, Anglers angler) {
        ArrayList<Spec> species = getAllSpeciesList();
        for (int j = 0; j < species.size(); j++) {
            RealmQuery<Fish> query = MyApplication.realm.where(Fish.class)
                    .equalTo("teamId", MyApplication.teamId)
                    .equalTo("friendly_date", friendly_date)
                    .equalTo("speciesId", species.get(j).getSpeciesId())
                    .greaterThanOrEqualTo("weight", species.get(j).realmGet$minimum());
            if (angler != null) {
                query = query.equalTo("angler_id", angler.getId());
            }
            if (query.findAll().size() < species.get(j).realmGet$bag_limit()) {
                return false;
            }
        }
        return true;
    }

    //==============================================================================================
    // Saving
    //==============================================================================================

    /**
     * Writes the fish built by the add flow as a new row of the team, to be sent at the next sync.
     */
    public static void addFishFromModel(AddFishModel model) {
        Realm realm = MyApplication.realm;
        Anglers angler = realm.where(Anglers.class).equalTo("id", model.anglerId).findFirst();
        Date now = new Date();

        realm.beginTransaction();
        Fish fish = realm.createObject(Fish.class);
        fish.setGuid(model.guid);
        fish.setAngler_id(model.anglerId);
        fish.setAngler(angler != null ? angler.getName() : "");
        setCatch(fish, model.size, model.speciesId, model.lodgeId);
        fish.setVideo(model.photoPath != null ? model.photoPath : (model.videoPath != null ? model.videoPath : ""));
        fish.setImage("");
        fish.setLatitude(String.valueOf(model.latitude));
        fish.setLongitude(String.valueOf(model.longitude));
        fish.setDate_time(new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).format(now));
        // The same form MyNet gives the rows it pulls, so a day's fish group together.
        fish.setFriendly_date(new SimpleDateFormat("dd MMM yyyy").format(now));
        fish.setSynced("new");
        fish.setTeamId(MyApplication.teamId);
        fish.setRemote_video("");
        fish.setRemote_photo("");
        realm.commitTransaction();
    }

    /**
     * Sets the fish's size, species and lodge, inside a write transaction, and scores it until
     * the server scores it: in the bag when its size reaches the species' minimum, and then size x
     * the species' factor.
     */
    public static void setCatch(Fish fish, double size, int speciesId, int lodgeId) {
        Spec spec = MyApplication.realm.where(Spec.class).equalTo("speciesId", speciesId).findFirst();
        Lodge lodge = MyApplication.realm.where(Lodge.class).equalTo("id", lodgeId).findFirst();
        boolean inBag = spec != null && size >= spec.realmGet$minimum();
        fish.setWeight(size);
        fish.setSpeciesId(speciesId);
        fish.setSpecies(spec != null ? spec.realmGet$title() : "");
        fish.setLodgeId(lodgeId);
        fish.setLodge(lodge != null ? lodge.getTitle() : "");
        fish.setInBag(inBag);
        fish.setPoints(inBag ? size * spec.realmGet$factor() : 0);
    }

    /**
     * A short acknowledgement beep once a fish is saved.
     */
    public static void playDoneTone(Context context) {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        tone.startTone(ToneGenerator.TONE_PROP_ACK, 200);
    }
}
