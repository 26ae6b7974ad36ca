/*
 * Shows the sponsor records stored in the app's shared Realm instance as a vertical list with
 * dividers. onCreate sets the layout and a "Sponsors" toolbar with an up arrow, then
 * initRealmContent loads every Sponsors object into sponsorsList and hands that list to a new
 * SponsorsAdapter, which initRecyclerView attaches to the RecyclerView. setContentView must run
 * before the toolbar and list lookups, or findViewById finds nothing.
 */
package zwee.ly.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import zwee.ly.database.Sponsors;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MyApplication;

public class SponsorsActivity extends BaseActivity {
    /**
     * Passed to the adapter by reference, so the adapter reads this same list object.
     */
    private List<Sponsors> sponsorsList = new ArrayList<>();


    void setupToolbar(String s) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The query runs inside a transaction on the shared MyApplication.realm.
     */
    void initRealmContent(){
        MyApplication.realm.beginTransaction();
        RealmResults<Sponsors> sponsors = MyApplication.realm.where(Sponsors.class).findAll();
        MyApplication.realm.commitTransaction();
        // Copies the query's current results into the plain list, so Sponsors added to Realm later
        // do not appear in this screen.
        sponsorsList.addAll(sponsors);

        initAdapter();
    }

    void initAdapter(){
        final SponsorsAdapter mAdapter = new SponsorsAdapter(this, sponsorsList);
        initRecyclerView(mAdapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsors);
        setupToolbar("Sponsors");

        initRealmContent();
    }

    void initRecyclerView(SponsorsAdapter adapter){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sponsors_recView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLMang = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLMang);
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * The object is shown through toString, so a null obj throws a NullPointerException.
     */
    public static <T>void show(Context context, T obj) { Toast.makeText(context, obj.toString(), Toast.LENGTH_LONG).show(); }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen with a slide-out animation and then also returns the superclass
        // result.
        onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
        return super.onSupportNavigateUp();
    }
}
