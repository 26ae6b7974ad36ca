/*
 * Lets the user pick an angler from the current team while recording a fish. The fish record is
 * then sent on to lodge selection or saved directly. onCreate sets up the toolbar and list and
 * loads the team's anglers from Realm through refresh. A tap writes the angler id into the
 * AddFishModel from the intent. If any Lodge exists for the current competition, AddLodge opens
 * with that model. Otherwise the fish is saved, success feedback shows, and after 500 ms the task
 * is cleared back to MainActivity. Back and up only finish this screen.
 */
package zwee.ly.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.AddFishModel;
import zwee.ly.dao.Angler;
import zwee.ly.database.Anglers;
import zwee.ly.database.Lodge;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;

public class AddAngler extends BaseActivity {

	/**
	 * Plain Angler copies in Realm query order. Click positions index into this list, which
	 * matches the adapter's rows because the adapter copied this same list.
	 */
	List<Angler> list;
	AddAnglerAdapter adapter;
	AddFishModel addFishModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_angler);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Select Angler");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
		refresh();
		// The record arrives under the "addFishModel" key and is passed on under the
		// same key; gotoNext needs it non-null.
		addFishModel = (AddFishModel) getIntent().getSerializableExtra("addFishModel");
	}

	public void initViews() {

		listview = (ListView) findViewById(R.id.list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoNext(list.get(position));
			}
		});

		SwipeRefreshLayout refresher = (SwipeRefreshLayout) findViewById(R.id.refresher);
		// Pull-to-refresh is switched off, so the list is loaded only by the refresh call in
		// onCreate.
		refresher.setEnabled(false);

	}

	void gotoNext(Angler angler) {
		// The model is changed in place, and this same instance is passed to AddLodge or saved.
		addFishModel.anglerId = angler.id;

		RealmResults<Lodge> lodge = MyApplication.realm.where(Lodge.class).equalTo("competitionId", MyApplication.competitionId).findAll();

		// Any lodge at all for the competition sends the user on to choose one; none means the
		// record is complete now.
		if (lodge.size() > 0) {
			Intent intent = new Intent(this, AddLodge.class);
			intent.putExtra("addFishModel", addFishModel);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
		} else {
			Utils.addFishFromModel(addFishModel);
			Utils.playDoneTone(AddAngler.this);
			showFeedback(R.drawable.feedback_success, "Done", "Fish saved");
			// The 500 ms delay keeps this screen up long enough for the tone and feedback to be
			// seen before close runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					close();
				}
				
			}, 500);
		}
	}

	public void refresh() {
		list = new ArrayList<>();
		// Only id and name are copied from each Anglers row; other Angler fields keep their
		// defaults.
		RealmResults<Anglers> amap = MyApplication.realm.where(Anglers.class).equalTo("teamId", MyApplication.teamId).findAll();
		for (int i = 0; i < amap.size(); i++) {
			Angler angler = new Angler();
			angler.id = amap.get(i).getId();
			angler.name = amap.get(i).getName();
			list.add(angler);
		}
		if (adapter == null) {
			adapter = new AddAnglerAdapter(this, list);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			listview.setAdapter(adapter);
		}
	}

	public void close(){
		Intent i = new Intent(this, MainActivity.class);
		// finishAffinity finishes this activity and those below it in the task with the same
		// affinity, so the recording screens are gone before MainActivity starts.
		finishAffinity();
		startActivity(i);
		overridePendingTransition(R.anim.hold, R.anim.abc_slide_out_bottom);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow acts like back, using the same slide-out animation.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
	}
}
