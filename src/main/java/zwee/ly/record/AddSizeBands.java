/*
 * Alternative to typed size entry in the add-fish flow: lists size bands saved in preferences, and
 * a tap takes the band's size as the fish size. The model arrives from the intent, and the same
 * routing as AddSize follows: species, angler and lodge are each filled in automatically when the
 * database leaves only one answer. The next screen that still needs a choice is opened with the
 * model under the "addFishModel" key. When no choice remains, an add_fish analytics event is
 * logged, the fish is saved here and the app returns to MainActivity.
 */
package zwee.ly.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Spec;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class AddSizeBands extends BaseActivity {
    //==============================================================================================
    // Declare
    //==============================================================================================
    private List<SizeBandsModel> list;
    AddSizeBandAdapter adapter;
    /**
     * Read from the intent after refresh has run; only gotoNext uses it, and that happens on a
     * later tap.
     */
    AddFishModel addFishModel;

    //==============================================================================================
    // on Create
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_size_bands);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Select Size Band");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.initViews();
        this.refresh();

        addFishModel = (AddFishModel) getIntent().getSerializableExtra("addFishModel");
    }

    //==============================================================================================
    // Initialise Views
    //==============================================================================================
    public void initViews() {
        listview = findViewById(R.id.list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gotoNext(list.get(i));
            }
        });
        final SwipeRefreshLayout spl = findViewById(R.id.refresher);
        // Pull-to-refresh is disabled; the bands are loaded once in onCreate.
        spl.setEnabled(false);
    }

    //==============================================================================================
    // Go To Next Page
    //==============================================================================================
    void gotoNext(SizeBandsModel sizeBand) {
        // The band's size string is parsed as a double, so size "2.5" gives 2.5; the string must
        // be numeric because this parse has no catch around it.
        addFishModel.size = Double.parseDouble(sizeBand.getSize());

        // A single species row fills speciesId and continues; zero or several rows open
        // AddSpecies.
        if (MyApplication.realm.where(Spec.class).count() == 1) {
            Spec species = MyApplication.realm.where(Spec.class).findFirst();
            if (species != null) {
                addFishModel.speciesId = species.getSpeciesId();
            }

            RealmResults<zwee.ly.database.Anglers> anglers = MyApplication.realm.where(zwee.ly.database.Anglers.class).equalTo("teamId", MyApplication.teamId).findAll();

            // Only a team with exactly one angler skips AddAngler.
            if (anglers.size() == 1) {
                addFishModel.anglerId = anglers.get(0).getId();

                RealmResults<zwee.ly.database.Lodge> lodges = MyApplication.realm.where(zwee.ly.database.Lodge.class).equalTo("competitionId", MyApplication.competitionId).findAll();
                // Any lodge in the competition means AddLodge picks one and saves; with none, the
                // save happens right here.
                if (lodges.size() > 0) {
                    Intent intent = new Intent(this, AddLodge.class);
                    intent.putExtra("addFishModel", addFishModel);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                } else {
                    // The event is logged with no parameters, before the save.
                    mFirebaseAnalytics.logEvent("add_fish", null);
                    Utils.addFishFromModel(addFishModel);
                    Utils.playDoneTone(this);
                    showFeedback(R.drawable.feedback_success, "Done", "Fish saved");

                    Handler handler = new Handler();
                    // The 500 ms delay lets the success feedback show before close clears the
                    // task.
                    handler.postDelayed(() -> close(), 500);
                }
            } else {
                Intent startIntent = new Intent(AddSizeBands.this, AddAngler.class);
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
    // Loads size bands stored in preferences as "color,size" pairs separated by ":"
    //==============================================================================================
    public void refresh() {
        list = storedBands();

        if (adapter == null) {
            adapter = new AddSizeBandAdapter(AddSizeBands.this, list);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            listview.setAdapter(adapter);
        }
    }

    /**
     * Parses the stored string on each call: "Red,2.5:Blue,5" yields two bands, with the first
     * field passed as the first constructor argument and the second field as the second. An empty
     * or missing preference yields an empty list. An entry with no comma throws when test2[1] is
     * read, and fields after a second comma are ignored.
     */
    static List<SizeBandsModel> storedBands() {
        List<SizeBandsModel> list = new ArrayList<>();
        if (MyApplication.prefs.getString("size_bands_content", "").length() > 0) {
            String myStrings = MyApplication.prefs.getString("size_bands_content", "");
            String[] test = myStrings.split(":");
            for (String a : test) {
                String[] test2 = a.split(",");
                SizeBandsModel tempSizeBandsModel = new SizeBandsModel(test2[0], test2[1]);
                list.add(tempSizeBandsModel);
            }
        }
        return list;
    }

    //==============================================================================================
    // Closes This Activity
    //==============================================================================================
    public void close() {
        Intent intent = new Intent(this, MainActivity.class);
        // finishAffinity ends this activity and those below it in the task before MainActivity
        // starts, so back cannot reopen the flow.
        finishAffinity();
        startActivity(intent);
        overridePendingTransition(R.anim.hold, R.anim.abc_slide_out_bottom);
    }

    //==============================================================================================
    // On Options Item Selected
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
    // on Back Pressed
    //==============================================================================================
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
