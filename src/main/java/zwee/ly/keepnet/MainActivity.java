/*
 * Hosts the main tabbed screen and keeps local competition data in step with the server. On create
 * it shows the tab fragment, sets up a shake listener that opens the record screen, and runs a
 * one-time species import into Realm. It then opens a permissions screen if any of six runtime
 * permissions is missing, loads preferences and anglers, registers the Firebase token and starts a
 * version check. Each resume re-arms shake detection and, when an access token exists, fetches
 * competition updates in the background. applyUpdates writes that reply to statics in
 * MyApplication, to preferences and to Realm, and the static lastUpdateDate carries the fetch
 * start time to the saved check time.
 */
package zwee.ly.keepnet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import co.keepnet.pro.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwee.ly.account.PermissionsActivity;
import zwee.ly.c2.android.OkHttp;
import zwee.ly.c2.android.Utils;
import zwee.ly.database.Anglers;
import zwee.ly.database.Lodge;
import zwee.ly.database.Spec;
import zwee.ly.database.Sponsors;
import zwee.ly.record.Add;
import zwee.ly.util.ShakeDetector;

public class MainActivity extends AppCompatActivity {
    /**
     * Null until acquireWakeLock first runs; afterwards it is released by releaseWakeLock, by
     * onDestroy, or by its own timeout.
     */
    protected PowerManager.WakeLock mWakeLock;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    /**
     * Set on the worker thread when an update fetch starts and read by applyUpdates on the main
     * thread. It is static because GetUpdates is a static nested class with no activity reference.
     */
    static Date lastUpdateDate;

    @Override
    protected void onResume() {
        super.onResume();
        // Listen for shakes while in the foreground
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        // Runs on every return to the foreground, so updates are polled on each resume, not only
        // once at start.
        checkForUpdates();
    }

    @Override
    public void onPause() {
        // Stop listening for shakes while paused
        mSensorManager.unregisterListener(mShakeDetector);
        super.onPause();
    }

    public void showAddScreen() {
        // Called by the shake listener below; the extras ask the record screen to open the camera
        // straight away.
        final Intent i = new Intent(this, Add.class);
        i.putExtra("from_tabs", true);
        i.putExtra("OPEN_CAMERA", true);
        startActivity(i);
        // The new screen slides up from the bottom, paired with the hold animation for the
        // outgoing screen.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.hold);
    }

    void registerShakeDetection() {
        // ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        // Every detected shake opens the record screen; the count argument is not used.
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                showAddScreen();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; zero
        // elevation removes the shadow under the toolbar.
        getSupportActionBar().setElevation(0);
        // replace rather than add keeps a single tab fragment in the container.
        openTab();

        // Must run before onResume, which registers mShakeDetector with the mSensorManager set
        // here.
        registerShakeDetection();

        // Firstrun 2.3.0 update
        if (MyApplication.firstRun2_3_0 && !MyApplication.species.isEmpty()) {
            try {
                MyApplication.realm.beginTransaction();
                // MyApplication.species holds a JSON array string; each entry upserts a Spec keyed
                // by speciesId, so entries already stored are overwritten rather than duplicated.
                JSONArray ja = new JSONArray(MyApplication.species);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.getJSONObject(i);
                    // optInt yields 0 for a missing Id, so such entries all land on the Spec with
                    // speciesId 0.
                    int id = obj.optInt("Id");
                    Spec s = MyApplication.realm.where(Spec.class).equalTo("speciesId", id).findFirst();
                    if (s == null) {
                        s = MyApplication.realm.createObject(Spec.class);
                    }
                    s.setSpeciesId(id);
                    s.setSpeciesPhoto(obj.optString("Photo"));
                    s.setTitle(obj.optString("Title"));
                    s.setFactor(obj.optDouble("Factor"));
                    s.setMinimum(obj.optDouble("Minimum"));
                    s.setBag_limit(obj.optInt("BagLimit"));
                    s.setFormula(obj.optString("Formula"));
                    s.setDescription(obj.optString("Description"));
                    s.setBonus_points(obj.optDouble("BonusPoints"));
                    s.setLimit_bonus_points(obj.optDouble("LimitBonusPoints"));
                }
                // All species are written in one transaction, so a failure partway through commits
                // none of them.
                MyApplication.realm.commitTransaction();
            } catch (Exception e) {
                // Guarded because the exception may arise before the transaction began or after it
                // already ended.
                if (MyApplication.realm.isInTransaction()) MyApplication.realm.cancelTransaction();
                Log.d("firstRun2_3_0", String.valueOf(e.getLocalizedMessage()));
            }
            MyApplication.firstRun2_3_0 = false;
            SharedPreferences.Editor editor = MyApplication.prefs.edit();
            editor.putBoolean("firstRun2_3_0", false);
            editor.apply();
        }

        // If any one of the six permissions is missing, the permissions screen is pushed on top;
        // the rest of onCreate still runs beneath it.
        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            startActivity(new Intent(this, PermissionsActivity.class));
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.hold);
        }

        // Restores cached flags before anglers load and before any update reply arrives.
        setPrefs();
        MyApplication.loadAnglers();

        // Token retrieval is asynchronous; a failed task is ignored, and on success the token is
        // sent to the server, kept in MyApplication and saved to preferences.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        InstanceIdResult idResult = task.getResult();

                        if (idResult != null) {
                            String deviceToken = idResult.getToken();
                            Utils.Log("Device Token: " + deviceToken);
                            Utils.Log("Access Token: " + MyApplication.accessToken);
                            // The token is passed to the registration task as its argument.
                            new MyFirebaseMessagingService.RegisterDevice().execute(deviceToken);
                            MyApplication.deviceToken = deviceToken;
                            MyApplication.prefs.edit().putString("deviceToken", deviceToken).apply();
                        }
                    }
                });

        // Check Version
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            // versionCode is the integer build number that CheckVersion compares with the server's
            // latest.
            new CheckVersion().execute(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Utils.Log("Could not get package name: " + e.getLocalizedMessage());
        }
    }

    void setPrefs() {
        // These two settings are also written by applyUpdates, so restoring them here makes them
        // hold before the first update returns.
        MyApplication.isSizeBands = MyApplication.prefs.getBoolean("size_bands", false);
        MyApplication.media_type = MyApplication.prefs.getInt("media_type", 0);
        // A saved true flag is overridden when no band list was stored: size_bands true with an
        // empty size_bands_content gives isSizeBands false.
        if (MyApplication.prefs.getString("size_bands_content", "").length() == 0)
            MyApplication.isSizeBands = false;
    }

    public void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while held.
        mWakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "keepnet:wakelock:tag");
        // Timeout of 10 * 60 * 1000 = 600000 ms, so the lock frees itself after ten minutes even
        // if releaseWakeLock is never called.
        mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
    }

    public void releaseWakeLock() {
        // Checked so that a call before any acquire, or after the timeout already freed the lock,
        // does nothing.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void openTab() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, TabFragment.newInstance())
                .commit();
    }

    public void setActionBarTitle(String title) {
        ActionBar ac = getSupportActionBar();
        // Resets navigation to standard before showing the title, so list or tab navigation set
        // earlier on the bar is cleared.
        ac.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ac.setDisplayShowTitleEnabled(true);
        ac.setTitle(title);
    }

    @Override
    public void onDestroy() {
        // Releases a still-held lock so it does not outlive the activity until its ten-minute
        // timeout.
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        super.onDestroy();
    }

    private void checkForUpdates() {
        // Without a non-empty access token no request is made, so a logged-out user triggers no
        // update.
        if (MyApplication.accessToken != null && !MyApplication.accessToken.isEmpty())
            new GetUpdates().execute();
    }

    /**
     * Runs on the main thread from GetUpdates.onPostExecute. A null result, from a failed fetch or
     * bad JSON, changes nothing, including the saved check time, so the next fetch asks again from
     * the same point.
     */
    private static void applyUpdates(JSONObject result) {

        if (result == null) return;

        JSONObject competition = result.optJSONObject("Competition");

        // Competition fields are replaced only when the reply carries a Competition object;
        // otherwise the current statics are kept and rewritten to preferences unchanged.
        if (competition != null) {
            // Main competition update
            MyApplication.competitionId = competition.optInt("Id");
            MyApplication.competitionTitle = competition.optString("Title");
            MyApplication.unit = competition.optString("Unit");
            MyApplication.tournament_start_date = competition.optString("StartDate");
            MyApplication.tournament_end_date = competition.optString("EndDate");
            MyApplication.limits = competition.optInt("Limits");
            MyApplication.limits_per_day = competition.optBoolean("LimitPerDay");
            MyApplication.species_multiplier = competition.optBoolean("SpeciesMultiplier");
            MyApplication.species_multiplier_per_angler = competition.optBoolean("SpeciesMultiplierPerAngler");
            MyApplication.species_multiplier_per_day = competition.optBoolean("SpeciesMultiplierPerDay");
            MyApplication.media_type = competition.optInt("MediaType");
            MyApplication.allSpeciesLimitBonus = (float) competition.optDouble("AllSpeciesLimitBonus");
            MyApplication.competition_online = competition.optBoolean("Online");
            JSONArray a = competition.optJSONArray("SizeBands");

            // Any non-empty SizeBands array turns bands on; an empty or missing array turns them
            // off.
            if (a != null && a.length() > 0) {
                MyApplication.isSizeBands = true;
            } else {
                MyApplication.isSizeBands = false;
            }
        }

        JSONObject team = result.optJSONObject("Team");

        // Team id and title are likewise kept as they were when the reply has no Team.
        if(team != null) {
            MyApplication.teamId = team.optInt("Id");
            MyApplication.team = team.optString("Title");
        }

        // Save main competition update

        SharedPreferences.Editor editor = MyApplication.prefs.edit();
        // Every field is written back from the current statics even when only part of the reply
        // was present, and logged_in is always set true.
        editor.putString("competitionTitle", MyApplication.competitionTitle);
        editor.putInt("competitionID", MyApplication.competitionId);
        editor.putString("team", MyApplication.team);
        editor.putInt("teamID", MyApplication.teamId);
        editor.putString("access_token", MyApplication.accessToken);
        editor.putBoolean("logged_in", true);
        editor.putString("unit", MyApplication.unit);
        editor.putString("tournament_start_date", MyApplication.tournament_start_date);
        editor.putString("tournament_end_date", MyApplication.tournament_end_date);
        editor.putInt("limits", MyApplication.limits);
        editor.putBoolean("limit_per_day", MyApplication.limits_per_day);
        editor.putBoolean("species_multiplier", MyApplication.species_multiplier);
        editor.putBoolean("species_multiplier_per_angler", MyApplication.species_multiplier_per_angler);
        editor.putBoolean("species_multiplier_per_day", MyApplication.species_multiplier_per_day);
        editor.putFloat("AllSpeciesLimitBonus", MyApplication.allSpeciesLimitBonus);
        editor.putBoolean("size_bands", MyApplication.isSizeBands);
        editor.putInt("media_type", MyApplication.media_type);
        editor.putBoolean("CompetitionOnline", MyApplication.competition_online);

        // Bands are read only from a reply that carries the Competition; otherwise they stay.
        if(MyApplication.isSizeBands && competition != null) {
            try {
                JSONArray ja_bands = result.optJSONObject("Competition").getJSONArray("SizeBands");
                StringBuilder sbbb = new StringBuilder();
                for (int i = 0; i < ja_bands.length(); i++) {
                    JSONObject c = ja_bands.optJSONObject(i);
                    sbbb.append(c.optString("Title"));
                    sbbb.append(",");
                    sbbb.append(c.optString("Size"));
                    sbbb.append(":");
                }
                editor.putString("size_bands_content", sbbb.toString());
            } catch (JSONException ignored) {
            }
        }
        else if (competition != null)
            editor.putString("size_bands_content", "");

        // Preferences are queued before Realm is touched; the same editor is applied again at the
        // end for the check time.
        editor.apply();

        // Update realm database

        MyApplication.realm.beginTransaction();

        // Anglers, species, lodges and sponsors share one transaction. Each item is either deleted
        // by Id when Deleted is true, or upserted: found by Id, created if absent, then
        // overwritten field by field.
        JSONArray competitors = result.optJSONArray("Anglers");
        if(competitors != null) {
            for (int i = 0; i < competitors.length(); i++) {
                JSONObject item = competitors.optJSONObject(i);
                if(item != null) {
                    int id = item.optInt("Id");
                    Anglers a;
                    // A deleted item removes every stored row with that id, not only the first.
                    if(item.optBoolean("Deleted")) {
                        MyApplication.realm.where(Anglers.class).equalTo("id", id).findAll().deleteAllFromRealm();
                    } else {
                        a = MyApplication.realm.where(Anglers.class).equalTo("id", id).findFirst();
                        if (a == null) {
                            a = MyApplication.realm.createObject(Anglers.class);
                        }
                        a.setId(id);
                        a.setName(item.optString("Name"));
                        // Anglers take the team id current after this reply, not a value from the
                        // item.
                        a.setTeamId(MyApplication.teamId);
                    }
                }
            }
        }

        // Species and lodges live under the Competition object, so they sync only when it is
        // present.
        if(competition != null) {
            JSONArray species = competition.optJSONArray("Species");
            if (species != null) {
                for (int n = 0; n < species.length(); n++) {
                    JSONObject item = species.optJSONObject(n);
                    if(item != null) {
                        int id = item.optInt("Id");
                        Spec s;
                        if (item.optBoolean("Deleted")) {
                            MyApplication.realm.where(Spec.class).equalTo("speciesId", id).findAll().deleteAllFromRealm();
                        } else {
                            s = MyApplication.realm.where(Spec.class).equalTo("speciesId", id).findFirst();
                            if (s == null) {
                                s = MyApplication.realm.createObject(Spec.class);
                            }
                            s.setSpeciesId(id);
                            s.setSpeciesPhoto(item.optString("Photo"));
                            s.setTitle(item.optString("Title"));
                            s.setFactor(item.optDouble("Factor"));
                            s.setMinimum(item.optDouble("Minimum"));
                            s.setBag_limit(item.optInt("BagLimit"));
                            s.setFormula(item.optString("Formula"));
                            s.setDescription(item.optString("Description"));
                            s.setBonus_points(item.optDouble("BonusPoints"));
                            s.setLimit_bonus_points(item.optDouble("LimitBonusPoints"));
                        }
                    }
                }
            }

            JSONArray lodges = competition.optJSONArray("Lodges");
            if (lodges != null) {
                for (int n = 0; n < lodges.length(); n++) {
                    JSONObject item = lodges.optJSONObject(n);
                    if(item != null) {
                        int id = item.optInt("Id");
                        Lodge l;
                        if (item.optBoolean("Deleted")) {
                            MyApplication.realm.where(Lodge.class).equalTo("id", id).findAll().deleteAllFromRealm();
                        } else {
                            l = MyApplication.realm.where(Lodge.class).equalTo("id", id).findFirst();
                            if (l == null) {
                                l = MyApplication.realm.createObject(Lodge.class);
                            }
                            l.setId(id);
                            // The competition id comes from MyApplication, already updated from
                            // this same reply.
                            l.setCompetitionId(MyApplication.competitionId);
                            l.setTitle(item.optString("Title"));
                        }
                    }
                }
            }
        }

        // Sponsors sit at the top level of the reply and sync even without a Competition.
        JSONArray sponsors = result.optJSONArray("Sponsors");
        if(sponsors != null) {
            for (int i = 0; i < sponsors.length(); i++) {
                JSONObject item = sponsors.optJSONObject(i);
                if(item != null) {
                    int id = item.optInt("Id");
                    Sponsors s;
                    if(item.optBoolean("Deleted")) {
                        MyApplication.realm.where(Sponsors.class).equalTo("Id", id).findAll().deleteAllFromRealm();
                    } else {
                        s = MyApplication.realm.where(Sponsors.class).equalTo("Id", id).findFirst();
                        if (s == null) {
                            s = MyApplication.realm.createObject(Sponsors.class);
                        }
                        s.setId(id);
                        s.setTierId(item.optInt("TierId"));
                        s.setLeaderBoard(item.optString("Leaderboard"));
                        s.setLink(item.optString("Link"));
                    }
                }
            }
        }

        MyApplication.realm.commitTransaction();

        // The check time is formatted as yyyy-MM-dd'T'HH:mm:ss in GMT, the same shape as the
        // default used before any update, and is saved only after the transaction commits.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        editor.putString("LastCompetitionUpdateCheck", df.format(lastUpdateDate));
        editor.apply();
    }

    /**
     * Static nested task with no activity reference; it talks to the rest of the app through
     * MyApplication and lastUpdateDate. Any JSON or network error yields null, which applyUpdates
     * ignores.
     */
    private static class GetUpdates extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result;
            try {
                // Taken before the request, so changes made on the server while it is in flight
                // fall after the saved time.
                lastUpdateDate = new Date();
                // The last saved check time is sent as LastUpdate; with nothing saved yet, the
                // fixed default is sent instead.
                String data = OkHttp.getDataWithToken("v2/competition/updates" +
                        "?LastUpdate=" + MyApplication.prefs.getString("LastCompetitionUpdateCheck", "1999-01-01T12:59:59"));

                result = new JSONObject(data);
                return result;
            } catch (JSONException | IOException e) {
                return null;
            }
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            applyUpdates(result);
        }
    }

    /**
     * Sends the stored device token to the logout endpoint in the background and only logs the
     * outcome. With an empty token no request is made and onPostExecute logs a failed request.
     */
    public static class DeregisterDevice extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            if (MyApplication.deviceToken.isEmpty()) return null;
            JSONObject result;
            try {
                String url = "logout?Token=" + MyApplication.deviceToken;
                Utils.Log(url);
                String data = OkHttp.getDataWithToken(url);
                Utils.Log(data);
                result = new JSONObject(data);
                return result;
            } catch (JSONException e) {
                Utils.Log("JSONException: " + e.getMessage());
            } catch (IOException e) {
                Utils.Log("IOException " + e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                Utils.Log("RESULT " + result.toString());
            } else Utils.Log("-Logout Request Failed-");
        }
    }

    /**
     * Inner rather than static because its dialog needs MainActivity.this. doInBackground records
     * the installed version and fetches the latest, and onPostExecute compares the two.
     */
    public class CheckVersion extends AsyncTask<Integer, Integer, JSONObject> {
        private Integer currentVersion = 0;
        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Kept in a field because onPostExecute receives only the JSON result.
            currentVersion = params[0];
            JSONObject result;
            try {
                String url = "app/version?AppId=3&Platform=2";
                Utils.Log(url);
                String data = OkHttp.getDataWithToken(url);
                Utils.Log(data);
                result = new JSONObject(data);
                return result;
            } catch (JSONException e) {
                Utils.Log("JSONException: " + e.getMessage());
            } catch (IOException e) {
                Utils.Log("IOException " + e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                Utils.Log("RESULT " + result.toString());
                // A reply without v is logged as a failed check, not treated as up to date.
                if (result.has("v")) {
                    int lastVersion = result.optInt("v");
                    Utils.Log("Current Version: " + currentVersion + " Latest Version: " + lastVersion);
                    // With installed 41 and server v 42 the dialog shows; with 42 against 42, or a
                    // lower server value, nothing happens.
                    if (currentVersion < lastVersion) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                        alert.setTitle("Update Required");
                        // Back presses and outside touches cannot close this dialog; its only
                        // button opens the store listing.
                        alert.setMessage("There is a new version of Keepnet Weigh Bay available.").setCancelable(false).setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int id) {
                                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=co.keepnet.pro")));
                            }
                        });
                        final AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        alertDialog.setCancelable(false);
                    }
                } else Utils.Log("-Check Version Failed-");
            } else Utils.Log("-Check Version Request Failed-");
        }
    }

}
