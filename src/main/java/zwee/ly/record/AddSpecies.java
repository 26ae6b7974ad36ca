/*
 * Lists every stored species and, when one is tapped, writes its id into the AddFishModel received
 * as the "addFishModel" intent extra, then picks the next step. If the current team has exactly
 * one angler, that angler's id is filled in. The flow then goes to lodge selection when the
 * current competition has lodges, or else saves the fish at once and returns to the main screen.
 * With zero or several anglers the flow goes to angler selection instead. The same model object is
 * passed forward as the extra under that key.
 */
package zwee.ly.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.database.Anglers;
import zwee.ly.database.Lodge;
import zwee.ly.database.Spec;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class AddSpecies extends BaseActivity {

	AddSpeciesAdapter adapter;

	List<Spec> list;

	AddFishModel addFishModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_species);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Select Species");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
		refresh();

		// Read after the list is built but before any tap can reach gotoNext; if the extra is
		// missing this stays null and the first tap fails on the field write.
		addFishModel = (AddFishModel) getIntent().getSerializableExtra("addFishModel");
	}

	public void initViews() {

		listview = (ListView) findViewById(R.id.list);

		// Position indexes this activity's list, which matches the adapter's rows because both are
		// filled from the same species query.
		listview.setOnItemClickListener((parent, view, position, id) -> {
			gotoNext(list.get(position));
		});

		SwipeRefreshLayout refresher = (SwipeRefreshLayout) findViewById(R.id.refresher);
		// Only the refresher's layout is used here; pull-to-refresh is switched off.
		refresher.setEnabled(false);
	}

	void gotoNext(Spec spec) {

		addFishModel.speciesId = spec.getSpeciesId();

		// Get the team's anglers
		RealmResults<Anglers> anglerlist =  MyApplication.realm.where(Anglers.class).equalTo("teamId", MyApplication.teamId).findAll();

		// Only exactly one angler lets the angler step be skipped; zero or several anglers both go
		// to the angler screen.
		if(anglerlist.size() == 1)
		{
			addFishModel.anglerId = anglerlist.get(0).getId();


			// Get all the lodges
			RealmResults<Lodge> lodgelist =  MyApplication.realm.where(Lodge.class).equalTo("competitionId", MyApplication.competitionId).findAll();

			// Lodges are matched by competition, not team, so any lodge in the competition forces
			// the lodge step.
			if(lodgelist.size() > 0)
			{
				// Go to the lodge screen
				Intent intent = new Intent(this, AddLodge.class);
				intent.putExtra("addFishModel", addFishModel);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

			}
			else {

			// Save the fish
				Utils.addFishFromModel(addFishModel);
				Utils.playDoneTone(this);

				showFeedback(R.drawable.feedback_success, "Done", "Fish saved");

				// Close after a short delay
				Handler handler = new Handler();
				// The 500 ms delay leaves the success feedback on screen briefly before the stack
				// is cleared.
				handler.postDelayed(() -> close(), 500);
			}



		}
		else {

			// Go to the angler screen
			Intent intent = new Intent(this, AddAngler.class);
			intent.putExtra("addFishModel", addFishModel);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

		}

	}

	public void refresh() {

		// Rebuilt from a fresh query on each call; the adapter is created only on the first call
		// and later calls just notify it.
		list = new ArrayList<>();
		RealmResults<Spec> specs =  MyApplication.realm.where(Spec.class).findAll();
		list.addAll(specs);

		if(adapter == null)
		{
			adapter = new AddSpeciesAdapter(this, list);
		}
		else {
			adapter.notifyDataSetChanged();
		}


		listview.setAdapter(adapter);
	}

	public void close() {
		Intent  intent = new Intent(this, MainActivity.class);
		// Clearing the whole task first means back from the main screen cannot return into this
		// add-fish flow.
		finishAffinity();
		startActivity(intent);
		overridePendingTransition(R.anim.hold, R.anim.abc_slide_out_bottom);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
				break;
		}
		// The up button finishes this screen and still passes the event to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
	}
}
