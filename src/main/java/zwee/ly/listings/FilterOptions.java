/*
 * Shows the angler filter list: an "ALL" entry plus one entry for each non-empty angler name held
 * in MyApplication. FilterAdapter handles the taps and stores the chosen angler. Every exit from
 * this screen (close item, back press, or a selection in the adapter) returns RESULT_OK with a
 * "refresh" extra.
 */
package zwee.ly.listings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import co.keepnet.pro.R;

import java.util.ArrayList;

import zwee.ly.dao.Filter;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MyApplication;

public class FilterOptions extends BaseActivity {

    FilterAdapter adapter;
    private java.util.List<Filter> filterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_options);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Filter");

        initViews();
    }

    public void initViews() {
        listview = (ListView) findViewById(R.id.list);
        populateFilterList();
    }

    public void populateFilterList() {
        // A new list is built on each call, with "ALL" always first and given id "0".
        filterList = new ArrayList<>();

        Filter all = new Filter();
        all.id = 0 + "";
        all.angler = "ALL";
        filterList.add(all);

        // i is the next id to hand out, so ids are consecutive among the names that are set. For
        // example, if angler1 is empty and angler2 is set, angler2 gets id "1".
        int i = 1;
        if (!MyApplication.angler1.isEmpty()) {
            Filter filter1 = new Filter();
            filter1.id = i + "";
            filter1.angler = MyApplication.angler1;
            filterList.add(filter1);
            i++;
        }

        if (!MyApplication.angler2.isEmpty()) {
            Filter filter2 = new Filter();
            filter2.id = i + "";
            filter2.angler = MyApplication.angler2;
            filterList.add(filter2);
            i++;
        }

        if (!MyApplication.angler3.isEmpty()) {
            Filter filter3 = new Filter();
            filter3.id = i + "";
            filter3.angler = MyApplication.angler3;
            filterList.add(filter3);
            i++;
        }

        if (!MyApplication.angler4.isEmpty()) {
            Filter filter4 = new Filter();
            filter4.id = i + "";
            filter4.angler = MyApplication.angler4;
            filterList.add(filter4);
            i++;
        }

        // i stays at 1 when no angler name is set, so no adapter is attached and the list shows
        // nothing, not even "ALL".
        if (i > 1) {
            if (adapter == null) {
                adapter = new FilterAdapter(this, filterList);
                listview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The close item ends the screen through the same path as the back key.
            case R.id.close:
                closeActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routing back through closeActivity means the caller also gets the refresh result in this
     * case, not a cancelled one.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    public void closeActivity() {
        Intent intent = new Intent();
        intent.putExtra("result", "refresh");
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Called after finish, so the screen slides out downwards instead of using the default
        // exit animation.
        overridePendingTransition(R.anim.hold, R.anim.abc_slide_out_bottom);
    }
}
