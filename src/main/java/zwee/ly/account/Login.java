/*
 * Runs the team login screen: a password typed in, a scanned code, a link, or an intent extra is
 * turned into a login JSON object, either directly or through a background request. login() stores
 * the competition settings in MyApplication statics and SharedPreferences, rebuilds the Realm
 * tables for anglers, species, lodges and sponsors, and then opens MainActivity. The password
 * field is shared state: checkFields() and handleResult() set it on the UI thread, and the
 * LoginTeam task reads it when it builds the request URL. The scanner view, the options layout and
 * the progress donut are shown and hidden in turn, so only one of them is in front at a time.
 */
package zwee.ly.account;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.keepnet.pro.R;

import com.github.lzyzsd.circleprogress.DonutProgress;

import io.realm.RealmResults;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwee.ly.c2.android.OkHttp;
import zwee.ly.c2.android.Utils;
import zwee.ly.database.Anglers;
import zwee.ly.database.History;
import zwee.ly.database.Lodge;
import zwee.ly.database.Spec;
import zwee.ly.database.Sponsors;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.mynet.UploadProgress;

public class Login extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Holds the password field and the entry actions; it is hidden while a request or the scanner
     * runs, and popError() shows it again.
     */
    RelativeLayout options_layout;
    RelativeLayout scannerLayout;
    EditText password_edittext;
    ProgressBar progressBar;
    ImageView logo_imageview;
    DonutProgress progressBar_In;
    /**
     * Last password used for a login; the background tasks URL-encode it into the query, and
     * login() saves it to History.
     */
    String password;
    /**
     * Request code that onRequestPermissionsResult() matches to know the camera prompt came from
     * askForPermissions().
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private ZXingScannerView mScannerView;
    /**
     * Acquired in initViews() with a ten-minute timeout and released in onDestroy() if it is still
     * held.
     */
    protected PowerManager.WakeLock mWakeLock;

    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // A password passed by the caller pre-fills the field, and initViews() then submits it at
        // once.
        password = getIntent().getStringExtra("Password");
        if(MyApplication.loggedIn){
            // A saved login counts only if Realm still holds anglers for the team; without them
            // the app would open with no anglers, so the login is wiped instead.
            RealmResults<Anglers> anglers = MyApplication.realm.where(Anglers.class).equalTo("teamId", MyApplication.teamId).findAll();
            if(anglers.size()>0){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                finish();
            }else{
                // Clears the stale login before the form is built, so the form starts from empty
                // values.
                clearLogin();

                setupActivity();
            }
        }else{
            setupActivity();
        }

    }

    /**
     * Forgets the stored login, in memory and in prefs.
     */
    static void clearLogin() {
        MyApplication.competitionId = 0;
        MyApplication.competitionTitle = "";
        MyApplication.teamId = 0;
        MyApplication.team = "";
        MyApplication.accessToken = "";
        MyApplication.species = "";
        MyApplication.unit = "";
        MyApplication.loggedIn = false;
        MyApplication.isSizeBands = false;
        SharedPreferences.Editor editor = MyApplication.prefs.edit();
        editor.putString("competitionTitle", MyApplication.competitionTitle);
        editor.putInt("competitionID", MyApplication.competitionId);
        editor.putString("team", MyApplication.team);
        editor.putInt("teamID", MyApplication.teamId);
        editor.putString("access_token", MyApplication.accessToken);
        editor.putString("species", MyApplication.species);
        editor.putString("unit", MyApplication.unit);
        editor.putBoolean("logged_in", false);
        editor.commit();
    }

    /**
     * The action bar is set from the layout toolbar and then hidden, so the login screen shows no
     * title bar.
     */
    public void setupActivity(){
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();

        initViews();
    }

    /**
     * Wires the form, then handles any link or qr_code extra, which logs in without a network
     * call, and finally auto-submits a password from the intent.
     */
    public void initViews() {


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full display height, which the layout listener compares with the visible frame to tell
        // if the soft keyboard is open.
        final int screen_height = dm.heightPixels;

        final int screen_width = dm.widthPixels;
        final View activityRootView = findViewById(R.id.root_view);
        logo_imageview = (ImageView) findViewById(R.id.logo);
        options_layout = (RelativeLayout) findViewById(R.id.options_layout);
        // These are the live layout params of the options layout, so the listener below changes
        // its margins and bottom rule in place.
        final RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)options_layout.getLayoutParams();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        // Height taken away from the visible frame; for example, a 1920 px screen
                        // with a visible frame of 1100 px gives 820, which is above 100 and so
                        // counts as the keyboard being open.
                        int heightDiff = screen_height - (r.bottom - r.top);
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            logo_imageview.setVisibility(View.GONE);
                            Log.d("SCREEN INCHES", Utils.isScreenDiagonalInchesGreaterThan(7.0, Login.this) + "");

                            // Bigger screens get a larger top margin: above 6.5 inches 300 dp,
                            // above 4 inches 200 dp, above 3.5 inches 150 dp, and 64 dp otherwise.
                            if(Utils.isScreenDiagonalInchesGreaterThan(6.5, Login.this)){
                                params.setMargins(0, dpToPx(300), 0, 0);
                            }
                            else if(Utils.isScreenDiagonalInchesGreaterThan(4, Login.this)){
                                params.setMargins(0, dpToPx(200), 0, 0);
                            }
                            else if(Utils.isScreenDiagonalInchesGreaterThan(3.5, Login.this)){
                                params.setMargins(0, dpToPx(150), 0, 0);
                            }
                            else{
                                params.setMargins(0, dpToPx(64), 0, 0);
                            }

                            // A value of 0 removes the bottom anchor, so the top margin places the
                            // form above the keyboard instead of pinning it to the bottom.
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        }
                        else {
                            logo_imageview.setVisibility(View.VISIBLE);
                            // With the keyboard closed the form is pinned to the bottom again and
                            // the logo comes back.
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                    }
                });

        scannerLayout = (RelativeLayout) findViewById(R.id.scanner_layout);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar_In = (DonutProgress) findViewById(R.id.progressBar_);
        progressBar.setVisibility(View.GONE);
        progressBar_In.setVisibility(View.GONE);

        // Password
        password_edittext = (EditText) findViewById(R.id.password);
        if (password != null && !password.isEmpty())
            password_edittext.setText(password);

        password_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Only editor action id 6 hides the keyboard and submits; other actions return
                // false so the default handling still runs.
                if (id == 6) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    checkFields();
                    handled = true;
                }
                return handled;
            }
        });

        findViewById(R.id.request_login_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, RequestLoginActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With camera permission already granted the scanner opens at once; otherwise the
                // system prompt runs and onRequestPermissionsResult() opens the scanner after a
                // grant.
                if (ContextCompat.checkSelfPermission(Login.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                } else {
                     askForPermissions();
                }

            }
        });

        // Screens 720 px wide or narrower get 12 dp text on the four labels so they fit.
        if (getScreenWidth() <= 720) {
            ((TextView) findViewById(R.id.login_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ((TextView) findViewById(R.id.request_login_details)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ((TextView) findViewById(R.id.bullet)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ((TextView) findViewById(R.id.scan)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }


        //Handle links
        intent = getIntent();
        // A deep link carries the whole login JSON in its query: the full URI is URL-decoded, the
        // scheme prefix is cut off and the rest is parsed, with no server request.
        Uri data = intent.getData();
        if (data != null) {
            try {

                // Decode using UTF-8
                String encodedString = URLDecoder.decode(data.toString(), "UTF-8");
                // replace() cuts the prefix wherever it occurs; if the link has some other shape,
                // the leftover text will not parse and falls to the JSONException toast.
                String qr_code = encodedString.replace("keepnet://login?s=","");
                JSONObject jsonObj = new JSONObject(qr_code);
                login(jsonObj);
            } catch (JSONException e) {
                Log("JSONException" + e.getMessage());
                popToast(this, "Invalid data.");
            } catch (UnsupportedEncodingException e) {
                Log("UnsupportedEncodingExc" + e.getMessage());
                popToast(this, "Invalid data.");
            }

        }else{
            // A qr_code extra is taken as the complete login JSON, unlike a camera scan, whose
            // text is sent to the server as a password.
            if(intent.hasExtra("qr_code")){
                String qr_code = intent.getStringExtra("qr_code");
                try {
                    JSONObject jsonObj = new JSONObject(qr_code);
                    login(jsonObj);
                } catch (JSONException e) {
                    Log("JSONException" + e.getMessage());
                    popToast(this, "Invalid data in QR code.");
                }
            }
        }

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "keepnet:wakelock:tag");
        // The timeout releases the lock by itself after 10 * 60 * 1000 = 600000 ms, even if
        // onDestroy() never runs.
        this.mWakeLock.acquire(10*60*1000L /*10 minutes*/);

        // Runs after the link handling, so a caller-supplied password also starts a server login.
        if(password!=null && !password.isEmpty()){
            checkFields();
        }
    }

    /**
     * Scales by vertical pixel density over 160; for example, a ydpi of 320 gives a factor of 2,
     * so 300 dp becomes 600 px, and Math.round rounds any fraction.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    /**
     * Applies a login response: it sets the statics, commits prefs, replaces the Realm data,
     * records History and then leaves for MainActivity. Competition, Anglers and Species must be
     * present, because their results are used without null checks.
     */
    public void login(JSONObject JsonObjectLogin) {
        Log("JSONObject received");
        MyApplication.competitionId = JsonObjectLogin.optJSONObject("Competition").optInt("Id");
        MyApplication.competitionTitle = JsonObjectLogin.optJSONObject("Competition").optString("Title");
        MyApplication.teamId = JsonObjectLogin.optJSONObject("Team").optInt("Id");
        MyApplication.team = JsonObjectLogin.optJSONObject("Team").optString("Title");
        MyApplication.accessToken = JsonObjectLogin.optString("AccessToken");
        MyApplication.species = JsonObjectLogin.optJSONObject("Competition").optString("Species");
        MyApplication.unit = JsonObjectLogin.optJSONObject("Competition").optString("Unit");
        MyApplication.tournament_start_date = JsonObjectLogin.optJSONObject("Competition").optString("StartDate");
        MyApplication.tournament_end_date = JsonObjectLogin.optJSONObject("Competition").optString("EndDate");

        MyApplication.limits = JsonObjectLogin.optJSONObject("Competition").optInt("Limits");
        MyApplication.limits_per_day = JsonObjectLogin.optJSONObject("Competition").optBoolean("LimitPerDay");
        MyApplication.species_multiplier = JsonObjectLogin.optJSONObject("Competition").optBoolean("SpeciesMultiplier");
        MyApplication.species_multiplier_per_angler = JsonObjectLogin.optJSONObject("Competition").optBoolean("SpeciesMultiplierPerAngler");
        MyApplication.species_multiplier_per_day = JsonObjectLogin.optJSONObject("Competition").optBoolean("SpeciesMultiplierPerDay");

        // The bonus comes as a string and is parsed into a float for the static and for the prefs.
        MyApplication.allSpeciesLimitBonus = Float.valueOf(JsonObjectLogin.optJSONObject("Competition").optString("AllSpeciesLimitBonus"));

        MyApplication.isSizeBands = false;
        JSONArray sizeBands =  JsonObjectLogin.optJSONObject("Competition").optJSONArray("SizeBands");

        // Size bands are in use only when the array exists and has at least one entry; an empty
        // array leaves the flag false.
        if(sizeBands!=null && sizeBands.length()>0){
            MyApplication.isSizeBands = true;
        }

        MyApplication.media_type = JsonObjectLogin.optJSONObject("Competition").optInt("MediaType");

        MyApplication.competition_online = JsonObjectLogin.optJSONObject("Competition").optBoolean("Online");

        MyApplication.loggedIn = true;
        SharedPreferences.Editor editor = MyApplication.prefs.edit();
        editor.putString("competitionTitle", MyApplication.competitionTitle);
        editor.putInt("competitionID", MyApplication.competitionId);
        editor.putString("team", MyApplication.team);
        editor.putInt("teamID", MyApplication.teamId);
        editor.putString("access_token", MyApplication.accessToken);
        editor.putBoolean("logged_in", true);
        // The team's fish are pulled whole at its first sync, not since another team's pull.
        MyApplication.last_sync_pull_update = "";
        editor.putString("last_sync_pull", MyApplication.last_sync_pull_update);
        editor.putString("species", MyApplication.species);
        editor.putString("unit", MyApplication.unit);
        editor.putString("tournament_start_date", MyApplication.tournament_start_date);
        editor.putString("tournament_end_date", MyApplication.tournament_end_date);

        editor.putInt("limits", MyApplication.limits);
        editor.putBoolean("limit_per_day", MyApplication.limits_per_day);
        editor.putBoolean("species_multiplier", MyApplication.species_multiplier);
        editor.putBoolean("species_multiplier_per_angler", MyApplication.species_multiplier_per_angler);
        editor.putBoolean("species_multiplier_per_day", MyApplication.species_multiplier_per_day);

        Date date = new Date();
        // Stores the login moment as a UTC timestamp with no offset suffix, as a later update
        // check would read it.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);  // The time without offset
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));             // The offset is to UTC
        String utcTime = dateFormat.format(date);
        editor.putString("LastCompetitionUpdateCheck", utcTime);

        editor.putFloat("AllSpeciesLimitBonus", MyApplication.allSpeciesLimitBonus);
        editor.putBoolean("size_bands", MyApplication.isSizeBands);
        editor.putInt("media_type", MyApplication.media_type);
        editor.putBoolean("CompetitionOnline", MyApplication.competition_online);

        // Bands are flattened to "title,size:" pairs; for example, Small 30 and Large 50 are
        // stored as "Small,30:Large,50:", with a trailing colon.
        if(MyApplication.isSizeBands){

            try {
                StringBuilder listContentBuilder = new StringBuilder();
                JSONArray jsonArray = JsonObjectLogin.optJSONObject("Competition").getJSONArray("SizeBands");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    String title = jsonObject1.optString("Title");
                    String size = jsonObject1.optString("Size");
                    listContentBuilder.append(title);
                    listContentBuilder.append(",");
                    listContentBuilder.append(size);
                    listContentBuilder.append(":");
                }

                editor.putString("size_bands_content", listContentBuilder.toString());
            } catch (JSONException e) {
                Log.d("SIZEBANDS", e.getMessage());
            }
        }else{
            editor.putString("size_bands_content", "");
        }


        // Prefs are committed before any Realm work, so the login is saved even if a later Realm
        // step throws.
        editor.commit();

        JSONArray anglers = JsonObjectLogin.optJSONArray("Anglers");

        int size = anglers.length();

        // Only this team's anglers are removed, but all species, lodges and sponsors are removed,
        // whatever competition they belong to.
        RealmResults<Anglers> anglers_ = MyApplication.realm.where(Anglers.class).equalTo("teamId", MyApplication.teamId).findAll();
        RealmResults<Spec> species = MyApplication.realm.where(Spec.class).findAll();
        RealmResults<Lodge> lodges = MyApplication.realm.where(Lodge.class).findAll();
        RealmResults<Sponsors> sponsors = MyApplication.realm.where(Sponsors.class).findAll();

        // The four deletions share one transaction, so the old data is either all gone or all kept
        // before new rows are added.
        MyApplication.realm.beginTransaction();
        anglers_.deleteAllFromRealm();
        species.deleteAllFromRealm();
        lodges.deleteAllFromRealm();
        sponsors.deleteAllFromRealm();
        MyApplication.realm.commitTransaction();

        // Each angler gets its own transaction and is tagged with the current team id, which
        // onCreate() later queries to decide if the saved login is still usable.
        for (int i = 0; i < size; i++) {
            JSONObject arr = anglers.optJSONObject(i);

            MyApplication.realm.beginTransaction();
            Anglers anglers1 = MyApplication.realm.createObject(Anglers.class);
            anglers1.setId(arr.optInt("Id"));
            anglers1.setName(arr.optString("Name"));
            anglers1.setTeamId(MyApplication.teamId);
            MyApplication.realm.commitTransaction();

        }

        // Create realm Species
        JSONObject jsonobject_ = JsonObjectLogin.optJSONObject("Competition");
        JSONArray jsonArray = jsonobject_.optJSONArray("Species");
        int size1 = jsonArray.length();

        for (int i = 0; i < size1; i++) {

            // Each species has its own try block, so a bad entry shows a toast and is skipped
            // while the others are still stored.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MyApplication.realm.beginTransaction();
                Spec spec = MyApplication.realm.createObject(Spec.class);
                spec.setSpeciesId(jsonObject.optInt("Id"));
                spec.setSpeciesPhoto(jsonObject.optString("Photo"));
                spec.realmSet$title(jsonObject.optString("Title"));
                spec.realmSet$factor(jsonObject.optDouble("Factor"));
                spec.realmSet$minimum(jsonObject.optDouble("Minimum"));
                spec.realmSet$bag_limit(jsonObject.optInt("BagLimit"));
                spec.realmSet$formula(jsonObject.optString("Formula"));
                spec.realmSet$description(jsonObject.optString("Description"));
                spec.realmSet$bonus_points(jsonObject.optDouble("BonusPoints"));
                spec.realmSet$limit_bonus_points(jsonObject.optDouble("LimitBonusPoints"));
                MyApplication.realm.commitTransaction();

            } catch (Exception e) {
                Toast.makeText(
                        getApplicationContext(),
                        e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }

        // Lodges are stamped with the current competition id, because the JSON entries do not
        // carry it.
        jsonArray = jsonobject_.optJSONArray("Lodges");
        size1 = jsonArray.length();
        for (int i = 0; i < size1; i++) {

            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MyApplication.realm.beginTransaction();
                Lodge lodge = MyApplication.realm.createObject(Lodge.class);
                lodge.setId(jsonObject.optInt("Id"));
                lodge.setCompetitionId(MyApplication.competitionId);
                lodge.setTitle(jsonObject.optString("Title"));
                MyApplication.realm.commitTransaction();


            } catch (Exception e) {
                Toast.makeText(
                        getApplicationContext(),
                        e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }

        // Unlike species and lodges, one try wraps the whole sponsor loop, so the first failure,
        // or a missing Sponsors array, stops any sponsors after it.
        try{
            JSONArray sponsorsArray = JsonObjectLogin.optJSONArray("Sponsors");
            size1 = sponsorsArray.length();
            for (int i = 0; i < size1; i++) {
                JSONObject jsonObject = sponsorsArray.getJSONObject(i);
                MyApplication.realm.beginTransaction();
                Sponsors sponsor = MyApplication.realm.createObject(Sponsors.class);
                sponsor.setId(jsonObject.optInt("Id"));
                sponsor.setTierId(jsonObject.optInt("TierId"));
                sponsor.setLeaderBoard(jsonObject.optString("Leaderboard"));
                sponsor.setLink(jsonObject.optString("Link"));
                MyApplication.realm.commitTransaction();
            }
        }catch (Exception e) {
            Toast.makeText(
                    getApplicationContext(),
                    e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        // History is keyed by team id, and a row is added only when none exists and a password is
        // known; a login from link JSON alone leaves password null and adds no row.
        RealmResults<History> history = MyApplication.realm.where(History.class).equalTo("id", MyApplication.teamId).findAll();
        if (history.size() == 0 && password != null && !password.isEmpty()) {

            MyApplication.realm.beginTransaction();
            History history_ = MyApplication.realm.createObject(History.class);
            history_.realmSet$id(MyApplication.teamId);
            history_.realmSet$team(MyApplication.team);
            history_.realmSet$competition(MyApplication.competitionTitle);
            history_.realmSet$password(password);
            MyApplication.realm.commitTransaction();
        }

        Intent intent = new Intent(Login.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops Login and every other activity below it, so Back from
        // MainActivity cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.hold);
        finish();
    }

    private void clearErrors() {
        password_edittext.setError(null);
    }

    /**
     * Copies the field text into password before the task starts, because LoginTeam reads that
     * field from the background thread.
     */
    public void checkFields() {

        // Reset errors.
        clearErrors();

        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the login attempt.
        password = password_edittext.getText().toString();

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            // An empty password sets an inline error and focuses the field; no request is made.
            password_edittext.setError(getString(R.string.error_field_required));
            focusView = password_edittext;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to login the user.
            progressBar_In.setVisibility(View.VISIBLE);
            // Hides the form while the request runs; popError() shows it again when the request
            // fails.
            options_layout.setVisibility(View.GONE);
            LoginTeam mAuthTask = new LoginTeam();
            mAuthTask.execute();
        }
    }

    /**
     * Shows the form again as well as the message, so the user can retry after a failed login.
     */
    public void popError(String msg) {
        options_layout.setVisibility(View.VISIBLE);
        popToast(this, msg);
    }

    /**
     * Asks for permissions
     */
    public void askForPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        Log.d("PERMISSIONS", "");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("PERMISSION GRANTED", "");
                    openScanner();

                } else {
                    Log.d("PERMISSION GRANTED", "NOT");

                }
                return;
            }

        }
    }

    /**
     * Hides the keyboard, starts the camera and puts the scanner layout in front of the form;
     * getCurrentFocus() may be null, hence the check.
     */
    public void openScanner() {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        View view_ = this.getCurrentFocus();

        if (view_!= null) {
            inputManager.hideSoftInputFromWindow(view_.getWindowToken(), 0);
        }

        mScannerView = (ZXingScannerView) findViewById(R.id.zxscan);
        // Routes decoded codes to handleResult().
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();

        scannerLayout.setVisibility(View.VISIBLE);
        options_layout.setVisibility(View.GONE);

        findViewById(R.id.close_scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeScanner();

            }
        });
    }

    /**
     * Stops the camera before the scanner layout is hidden and the form shown; mScannerView must
     * already be set by openScanner().
     */
    public void closeScanner() {

        mScannerView.stopCamera();
        scannerLayout.setVisibility(View.GONE);
        options_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleResult(com.google.zxing.Result rawResult) {
        Log.e("handler", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode...)

        // Stopping the camera first means no further codes reach handleResult() while the login
        // request runs.
        mScannerView.stopCamera();

        try {

            password = rawResult.getText();

            progressBar.setVisibility(View.GONE);
            progressBar_In.setVisibility(View.VISIBLE);
            options_layout.setVisibility(View.GONE);

            LoginTeam mAuthTask = new LoginTeam();
            mAuthTask.execute();

        } catch (Exception e) {

            Log("QR Exception" + e.getMessage());

            // The dialog cannot be dismissed by tapping outside it: Ok opens the scanner again and
            // Cancel returns to the form.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Oops");
            builder.setMessage("Please enlarge the QR code image and try to scan again.")
                    .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    openScanner();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            closeScanner();
                        }
                    });



                    AlertDialog alert = builder.create();
                    alert.show();
                    alert.setCancelable(false);



        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // mScannerView stays null until the scanner has been opened once, so the check avoids
        // calling stopCamera() on null.
        if (mScannerView != null)
            mScannerView.stopCamera();

        scannerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
            this.mWakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open scanner first, and only leaves the screen when the scanner is not
        // shown.
        if (scannerLayout.getVisibility() == View.VISIBLE) {
            closeScanner();
        } else {
            finish();
        }
    }

    /**
     * Called from the download thread, so each progress value is posted to the UI thread before it
     * updates the donut.
     */
    UploadProgress downloadProgress = new UploadProgress() {
        @Override
        public void taskProgress(final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar_In.setProgress(progress);
                }
            });
        }
    };

    /**
     * Sends the same login request without progress reports and decides the outcome from the HTTP
     * status and the body.
     */
    private class LoginTeam2 extends AsyncTask<String, Integer, Response> {
        @Override
        protected Response doInBackground(String... urls) {

            try {
                // The password is URL-encoded so that characters such as spaces or '&' cannot
                // break the query string.
                Response serverResponse = OkHttp.getAPIResponse("v2/authentication/competitionlogin?Password=" + URLEncoder.encode(password, "UTF-8"));
                return serverResponse;

            } catch (Exception e) {
                Log("IOExceptionError: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Response result) {

            progressBar.setVisibility(View.GONE);
            progressBar_In.setVisibility(View.GONE);
            try {

                if (result != null) {
                    // The body is read once into a string; the same JSON then serves both the
                    // success and the error branch.
                    String loginresponsedata = result.body().string();
                    JSONObject JsonObjectLogin = null;
                    JsonObjectLogin = new JSONObject(loginresponsedata);

                    // Even a 200 reply counts as an error if it carries a Message key; any other
                    // status shows that Message.
                    if(result.code()==200){
                        if (JsonObjectLogin.has("Message")) {
                            popError(JsonObjectLogin.optString("Message"));
                        } else {
                            login(JsonObjectLogin);
                        }
                    }else{
                        popError(JsonObjectLogin.optString("Message"));
                    }

                } else {
                    popError("Please make sure you have a working internet connection");
                }

            } catch (JSONException e) {
                Log("JSONException"+e.getMessage());

            }catch (IOException e) {
                Log("IOException"+e.getMessage());

            }
        }
    }

    /**
     * Fetches the login JSON in the background, reporting download progress to downloadProgress,
     * and hands the parsed object to onPostExecute().
     */
    private class LoginTeam extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... urls) {

            try {
                // getDataWithProgress returns the body as text; network failures and unparseable
                // replies both end in the null return below.
                String serverResponse = OkHttp.getDataWithProgress("v2/authentication/competitionlogin?Password=" + URLEncoder.encode(password, "UTF-8"), downloadProgress);

                JSONObject JsonObjectLogin = new JSONObject(serverResponse);



                return JsonObjectLogin;


            } catch (JSONException e) {
                Log("IOExceptionError: " + e.getMessage());

            } catch (IOException e) {
                Log("IOExceptionError: " + e.getMessage());

            }
            return null;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {

            progressBar.setVisibility(View.GONE);
            progressBar_In.setVisibility(View.GONE);
            // Resets the donut so the next attempt starts from zero.
            progressBar_In.setProgress(0);

            if (result != null) {

                // A Message key marks a rejected login, for example a wrong password; its text is
                // shown and login() is not called.
                if (result.has("Message")) {
                    popError(result.optString("Message"));
                } else {
                    login(result);

                }

                Log("LOGIN RESULT received");
            } else {
                // A null result covers both network errors and bad JSON, so the same connection
                // message is shown for either.
                popError("Could not login. Please make sure you have a working internet connection.");
            }
        }


    }
}
