/*
 * First data-entry step of the add-fish flow: reads a numeric size from a text field and stores it
 * in the AddFishModel passed in the intent. The field is labelled as a length in cm or a weight in
 * lb or kg, depending on MyApplication.unit. gotoNextScreen then skips each later step whose
 * choice has only one possible answer: a single species, a single angler on the team, or no lodges
 * for the competition. Whatever still needs a choice is opened next, with the model under the
 * "addFishModel" key; when nothing does, the fish is saved here and the app returns to
 * MainActivity.
 */
package zwee.ly.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Spec;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class AddSize extends BaseActivity {
    //==============================================================================================
    // Declare
    //==============================================================================================
    AddFishModel addFishModel = new AddFishModel();
    /**
     * Field the size is typed into; its text is read only in gotoNextScreen.
     */
    TextView weightTextView;

    //==============================================================================================
    // On Create
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_size);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces the default model with the one passed along the flow. Every step uses the same
        // "addFishModel" key.
        addFishModel = (AddFishModel) getIntent().getSerializableExtra("addFishModel");

        this.init();
    }

    //==============================================================================================
    // Initialize
    //==============================================================================================
    void init() {
        // Only "cm" and "lb" are matched, ignoring case; any other unit value falls through to the
        // kg title.
        if (MyApplication.unit.equalsIgnoreCase("cm")) {
            getSupportActionBar().setTitle("Length (cm)");
        } else if (MyApplication.unit.equalsIgnoreCase("lb")) {
            getSupportActionBar().setTitle("Weight (lb)");
        } else {
            getSupportActionBar().setTitle("Weight (kg)");
        }

        weightTextView = findViewById(R.id.weight);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextScreen();
            }
        });

        // Focus and the soft keyboard are requested after 200 ms so the view is laid out and
        // attached before showSoftInput runs; a direct call during onCreate may not open the
        // keyboard.
        weightTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                weightTextView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(weightTextView, 0);
            }
        }, 200);

        weightTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int event_id, KeyEvent evnt) {

                // Either a hardware Enter key event or the IME Done action submits; the event is
                // null for IME actions, hence the null check before getKeyCode.
                if ((evnt != null && (evnt.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (event_id == EditorInfo.IME_ACTION_DONE)) {
                    gotoNextScreen();
                }

                // Returning false also leaves the editor action to the default handling.
                return false;
            }
        });
    }

    //==============================================================================================
    // Moves To Next Screen
    //==============================================================================================
    void gotoNextScreen() {
        // Any parse failure, including an empty field, shows a toast and returns without touching
        // the rest of the model; typing "2.5", for example, stores 2.5.
        try {
            addFishModel.size = Double.parseDouble(weightTextView.getText().toString());
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Please enter a valid size", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // Only exactly one species row lets the species step be skipped; zero rows and two or more
        // rows both send the user to AddSpecies.
        if (MyApplication.realm.where(Spec.class).count() == 1) {
            Spec species = MyApplication.realm.where(Spec.class).findFirst();
            if (species != null) {
                addFishModel.speciesId = species.getSpeciesId();
            }

            // Anglers are filtered by the current team; only a single match is chosen
            // automatically, otherwise AddAngler is shown.
            RealmResults<zwee.ly.database.Anglers> anglers = MyApplication.realm.where(zwee.ly.database.Anglers.class).equalTo("teamId", MyApplication.teamId).findAll();

            if (anglers.size() == 1) {
                addFishModel.anglerId = anglers.get(0).getId();

                RealmResults<zwee.ly.database.Lodge> lodges = MyApplication.realm.where(zwee.ly.database.Lodge.class).equalTo("competitionId", MyApplication.competitionId).findAll();
                // With at least one lodge in the competition, the lodge is chosen on AddLodge,
                // which also does the save; with none, the fish is saved here with lodgeId left as
                // it came in.
                if (lodges.size() > 0) {
                    Intent intent = new Intent(this, AddLodge.class);
                    intent.putExtra("addFishModel", addFishModel);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                } else {
                    Utils.addFishFromModel(addFishModel);
                    Utils.playDoneTone(this);
                    showFeedback(R.drawable.feedback_success, "Done", "Fish saved");

                    Handler handler = new Handler();
                    // The delay keeps the success feedback visible for 500 ms before close
                    // replaces the task with MainActivity.
                    handler.postDelayed(() -> close(), 500);
                }
            } else {
                Intent startIntent = new Intent(AddSize.this, AddAngler.class);
                startIntent.putExtra("addFishModel", addFishModel);
                startActivity(startIntent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        } else {
            Intent intent = new Intent(this, AddSpecies.class);
            intent.putExtra("addFishModel", addFishModel);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
        }
    }

    //==============================================================================================
    // Closes This Activity
    //==============================================================================================
    public void close() {
        Intent intent = new Intent(this, MainActivity.class);
        finishAffinity();
        startActivity(intent);
        overridePendingTransition(R.anim.hold, R.anim.abc_slide_out_bottom);
    }

    //==============================================================================================
    // Options Item Selected
    //==============================================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    //==============================================================================================
    // On Back Pressed
    //==============================================================================================
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
