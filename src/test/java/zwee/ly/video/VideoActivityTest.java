/*
 * Robolectric tests of the video screen, each opened by open() with a local path and a remote URL
 * as extras. One test checks local playback, pausing, and a seek bar set from the prepared
 * duration. The other checks that an empty path falls back to the remote URL and that an error is
 * shown when offline.
 */
package zwee.ly.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import co.keepnet.pro.R;
import zwee.ly.KeepnetTestBase;

public class VideoActivityTest extends KeepnetTestBase {

    private static final String REMOTE = "http://localhost/media/bass.mp4";

    /** Opens VideoActivity with the extras the fish detail's play button gives it. */
    private static VideoActivity open(String video, String remoteVideo) {
        Intent intent = new Intent(app(), VideoActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("remote_video", remoteVideo);
        // setup() runs the activity through create, start and resume, so whatever it does on
        // opening has happened by the time this returns.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheLocalVideoWithPlayPauseAndSeekBar() throws Exception {
        VideoActivity activity = open("/data/bass.mp4", REMOTE);
        VideoView view = activity.findViewById(R.id.video);
        ShadowVideoView video = shadowOf(view);
        assertEquals("/data/bass.mp4", video.getVideoURIString());

        // Advances the main looper's clock by 600 ms and runs what falls due; playback is expected
        // to have started after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        activity.findViewById(R.id.play_button).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        video.setDuration(8000);
        // Robolectric's VideoView does not prepare media itself, so the test sets an 8000 ms
        // duration and then calls the listener the activity registered.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        assertEquals(8000, seekBar.getMax());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // Simulates a user drag to 3000 ms; the video's position must follow it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        assertEquals(3000, view.getCurrentPosition());
    }

    @Test
    public void playsTheRemoteVideoWithoutALocalFileAndShowsAnErrorOffline() {
        VideoActivity activity = open("", REMOTE);
        assertEquals(REMOTE, shadowOf((VideoView) activity.findViewById(R.id.video)).getVideoURIString());
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());

        // A null active network stands for no connection; a fresh activity is opened because the
        // first one has already done its set-up.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = open("", REMOTE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video).getVisibility());
        assertEquals("This video is not available offline. Please connect to the internet to watch this video.",
                ((TextView) activity.findViewById(R.id.error)).getText().toString());
    }
}
