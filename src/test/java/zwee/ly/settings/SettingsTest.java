/*
 * Robolectric tests of two screens opened from My Account: openSetting logs in, taps a setting and
 * hands back the intent that tap started, and each test builds its screen from that intent. One
 * test checks the sponsor image and the link a tap on it opens. The other checks the free-space
 * text and the progress the screen derives from fixed StatFs figures.
 */
package zwee.ly.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;
import zwee.ly.keepnet.MainActivity;

public class SettingsTest extends KeepnetTestBase {

    /** Logs in, opens My Account and taps the setting, returning the intent it starts. */
    private Intent openSetting(int id) throws Exception {
        MainActivity main = logIn("RED123");
        zwee.ly.account.MyAccountTest.openAccount(main);
        main.findViewById(id).performClick();
        // Takes the intent the tap queued; if the tap started nothing this is null, and the
        // caller's buildActivity then gets no intent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sponsorsShowEachImageAndATapOpensItsLink() throws Exception {
        // visible() attaches the window so the RecyclerView lays out its rows; without it the list
        // would have no children to check.
        SponsorsActivity sponsors = Robolectric.buildActivity(SponsorsActivity.class, openSetting(R.id.sponsors))
                .setup().visible().get();
        RecyclerView list = sponsors.findViewById(R.id.sponsors_recView);
        assertEquals(1, list.getChildCount());
        ImageView image = list.getChildAt(0).findViewById(R.id.sponsor_image);
        // The cast requires the loaded image to be a BitmapDrawable, so the test fails if the
        // image comes in any other form.
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performClick();
        Intent link = shadowOf(sponsors).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/lakeside-tackle", link.getDataString());
    }

    @Test
    public void deviceStorageShowsFreeSpaceAndClipCount() throws Exception {
        // 32,000 MB in all, 8,000 MB free, in 4 KB blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 32000 * 256, 8000 * 256, 8000 * 256);
        // The stats are registered before setup() so the figures are in place while the activity
        // is created.
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class, openSetting(R.id.device_storage))
                .setup().get();
        assertEquals("8.0GB", ((TextView) storage.findViewById(R.id.free_space)).getText().toString());
        // 160 clips out of 8000 MB works out to 50 MB per clip.
        assertEquals("You have 8000MB available. That is enough for space for approximately 160 short video clips"
                + " (20 seconds).", ((TextView) storage.findViewById(R.id.details)).getText().toString());
        // 75 is the used share: (32000 − 8000) / 32000 MB.
        assertEquals(75, ((DonutProgress) storage.findViewById(R.id.donut_progress)).getProgress());
    }
}
