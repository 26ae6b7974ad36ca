/*
 * Final optional step of the add-fish flow: lists the lodges of the current competition behind a
 * leading "None" entry. A tap stores the chosen lodge id in the AddFishModel carried in the
 * intent, saves the fish and returns to MainActivity. onCreate builds the list before it reads the
 * model from the intent, which works because only the click handler uses the model. The list field
 * and the click position index the same rows, so the row order refresh builds is the order a tap
 * resolves against.
 */
package zwee.ly.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.dao.Lodge;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class AddLodge extends BaseActivity {
    //==============================================================================================
    // Declare
    //==============================================================================================
    List<Lodge> list;
    AddLodgeAdapter adapter;
    /**
     * Model handed over by the previous step under the "addFishModel" key; gotoNext fills in
     * lodgeId and saves it.
     */
    AddFishModel addFishModel;

    //==============================================================================================
    // On Create
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lodge);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle("Select Lodge");
            ab.setDisplayHomeAsUpEnabled(true);
        }

        this.initViews();
        this.refresh();

        // initialise intent data
        addFishModel = (AddFishModel) getIntent().getSerializableExtra("addFishModel");
    }

    //==============================================================================================
    // initViews
    //==============================================================================================
    public void initViews() {
        listview = findViewById(R.id.list);
        // Position i maps straight into list, so position 0 is the "None" row and position 1 is
        // the first lodge from the database.
        listview.setOnItemClickListener((adapterView, view, i, l) -> {
            gotoNext(list.get(i));
        });

        final SwipeRefreshLayout spl = findViewById(R.id.refresher);
        // Pull-to-refresh is turned off; the list is loaded once in onCreate.
        spl.setEnabled(false);
    }

    //==============================================================================================
    // go to next screen
    //==============================================================================================
    void gotoNext(Lodge lodge) {
        // Choosing "None" stores id 0, so a saved fish with lodgeId 0 means no lodge was picked.
        addFishModel.lodgeId = lodge.id;
        Utils.addFishFromModel(addFishModel);
        Utils.playDoneTone(this);
        showFeedback(R.drawable.feedback_success, "Done", "Fish saved");

        // The 500 ms delay keeps the success feedback on screen before close clears the flow;
        // Handler() binds to the looper of the calling thread, here the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> close(), 500);
    }

    //==============================================================================================
    // Loads the competition's lodges from the database
    //==============================================================================================
    public void refresh() {
        list = new ArrayList<>();

        RealmResults<zwee.ly.database.Lodge> t_List = MyApplication.realm.where(zwee.ly.database.Lodge.class).equalTo("competitionId", MyApplication.competitionId).findAll();

        // Synthetic entry with id 0 and title "None" lets the user save without a lodge; it is
        // added before the database rows so it always sits at position 0.
        Lodge tempLodge = new Lodge();
        tempLodge.id = 0;
        tempLodge.title = "None";
        list.add(tempLodge);

        // Copies each Realm row into a plain Lodge for the adapter, so two lodges in the database
        // give a list of three rows.
        for (int i = 0; i < t_List.size(); i++) {
            Lodge temp = new Lodge();
            temp.id = t_List.get(i).getId();
            temp.title = t_List.get(i).getTitle();

            list.add(temp);
        }

        if (adapter == null) {
            adapter = new AddLodgeAdapter(AddLodge.this, list);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            listview.setAdapter(adapter);
        }
    }

    //==============================================================================================
    // close
    //==============================================================================================
    public void close() {
        // finishAffinity ends this activity and those below it in the task, so back from
        // MainActivity cannot return into the add-fish screens.
        Intent intent = new Intent(this, MainActivity.class);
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
    // onBackPressed
    //==============================================================================================
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
