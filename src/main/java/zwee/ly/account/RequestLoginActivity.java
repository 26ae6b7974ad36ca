/*
 * Shows a fixed layout under a toolbar that acts as the action bar and carries a title and an Up
 * arrow; choosing Up finishes the activity, and any other menu item gets the default handling.
 */
package zwee.ly.account;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import co.keepnet.pro.R;

import zwee.ly.keepnet.BaseActivity;

/**
 * Opened from Login's "request login details": tells a team how to get its login details. Up and
 * Back both close it.
 */
public class RequestLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The getSupportActionBar() calls below act on this toolbar, so it must be set first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.account_request_login_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow's item id is android.R.id.home.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
