/*
 * Shows how much of the device's internal data partition is free. initViews reads free and total
 * sizes through StatFs, which formatSizeWithNoUnits turns into comma-grouped strings, then strips
 * the commas and parses them back to doubles. The donut is filled with the used share, and two
 * text views show free space in GB and an estimated count of 20-second clips. Both the toolbar up
 * arrow and the back button finish the screen with the same slide-out animation.
 */
package zwee.ly.settings;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.keepnet.pro.R;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;

import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MyApplication;

public class StorageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Device Storage");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }
    public void initViews(){
        DonutProgress donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        // Worked example with a donut maximum of 100: 8,000 free and 32,000 total give percentage
        // 0.25, progress 25, and the donut is set to 100 - 25 = 75, the used share.
        int progress = 0;
        try {
            double remainder = Double.parseDouble(getAvailableInternalMemorySize().replace(",",""));
            double total = Double.parseDouble(getTotalInternalMemorySize().replace(",",""));
            double percentage = remainder/total;
            int max = donutProgress.getMax();
            double diff = max * percentage;
            progress = (int)Math.round(diff);
            donutProgress.setProgress(donutProgress.getMax()-progress);
            donutProgress.setRotation(270f);
            // Assumes about 50 per clip, so 8000 free gives 160 clips.
            int clips = (int)Math.round(remainder/50);
            // Divides by 1000 rather than 1024, so 8000 is shown as "8.0GB".
            double gb = remainder/1000;
            TextView gb_text = (TextView)findViewById(R.id.free_space);
            gb_text.setText(String.format( "%.1f", gb ) + "GB");
           String details = "You have " + remainder + "MB available. That is enough for space for approximately "
                   + clips + " short video clips (20 seconds).";
            // remainder is a double, so the text reads "8000.0MB" until ".0MB" is replaced with
            // "MB".
            String newVal = details.replace(".0MB", "MB");
            TextView details_text = (TextView)findViewById(R.id.details);
            details_text.setText(newVal);
            details_text.setTypeface(MyApplication.regularTypeFace);
        } catch (NumberFormatException e) {
            Log.d("NumberFormatException", e.getMessage());
        }

    }

    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Block count times block size is computed as a long, giving free bytes before scaling.
        return formatSizeWithNoUnits(availableBlocks * blockSize);
    }

    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return formatSizeWithNoUnits(totalBlocks * blockSize);
    }

    /**
     * Divides by 1024 once, and again only if the result is still at least 1024, so sizes of 1 MiB
     * or more come out in MiB and smaller ones in KiB or bytes. For example, 5,368,709,120 bytes
     * becomes 5120 and then "5,120".
     */
    public static String formatSizeWithNoUnits(long size) {
        if (size >= 1024) {
            size = size/1024;
            if (size >= 1024) {
                size = size/1024;
            }
        }

        StringBuilder builder = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits counting from the right: "1234567" gets one at index
        // 4 and then at index 1, giving "1,234,567".
        for (int i = builder.length() - 3; i > 0; i -= 3) {
            builder.insert(i, ',');
        }

        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
