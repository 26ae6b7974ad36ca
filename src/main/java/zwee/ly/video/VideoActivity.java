/*
 * Plays one video full screen. The source comes from the "video" intent extra, or from the
 * "remote_video" extra when the first is empty. onCreate keeps the intent and calls init, which
 * binds the views and, only when the network is up, calls setup to load the source, wire the seek
 * bar and start a 100 ms polling loop and an automatic play half a second later. The poller and
 * play share the position and first-tap fields that decide when the spinner shows. Offline, init
 * and play both swap the player for an error panel whose retry button runs init again.
 */
package zwee.ly.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.keepnet.pro.R;

import zwee.ly.c2.android.CenterCropVideoView;
import zwee.ly.c2.android.Utils;
import zwee.ly.keepnet.BaseActivity;

public class VideoActivity extends BaseActivity {


    CenterCropVideoView video;
    RelativeLayout error_layout;
    Button retry_button;
    TextView error_textview;
    ProgressBar progressBar;
    /**
     * Playback offset in milliseconds restored from saved state; the prepared listener seeks to
     * it, so zero starts from the beginning.
     */
    private int position = 0;
    /**
     * Position seen on the previous poll tick; an unchanged value while the player reports playing
     * is shown as buffering.
     */
    int old_duration = 0;
    private ImageView play_button;
    private SeekBar seek_bar;
    Intent intent;
    String videoUrl = "";
    /**
     * Set by every play call made with network, including the automatic one; until then a zero
     * position does not show the spinner.
     */
    Boolean hasUserTappedPlayForTheFirstTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().hide();

        // The intent must be stored before init runs, because init and setupVideo read its extras.
        intent = getIntent();
        videoUrl = intent.getStringExtra("video");
        init();
    }

    public void init() {
        video = (CenterCropVideoView) findViewById(R.id.video);
        error_layout = findViewById(R.id.error_layout);
        retry_button = findViewById(R.id.feedback_retry);
        error_textview = findViewById(R.id.error);
        play_button = findViewById(R.id.play_button);

        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        seek_bar = findViewById(R.id.seek_bar);

        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
            }
        });

        // An empty "video" extra selects "remote_video"; because isEmpty is called on the "video"
        // extra directly, that extra must be present even when it is empty.
        Uri video_uri = (intent.getStringExtra("video").isEmpty()) ? Uri.parse(intent.getStringExtra("remote_video")) : Uri.parse(intent.getStringExtra("video"));

        if (Utils.isNetworkAvailable(this)) {
            error_layout.setVisibility(View.GONE);
            setup(video_uri);
        } else {
            // Clearing the play icon and hiding the video and spinner leave only the error panel
            // and its message on screen.
            play_button.setImageResource(android.R.color.transparent);
            video.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            error_textview.setText("This video is not available offline. Please connect to the internet to watch this video.");
            error_layout.setVisibility(View.VISIBLE);
        }

        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole of init, which rebinds the views, checks the network
                // again and reinstalls every listener, including this one.
                init();
            }
        });

    }

    public void setup(Uri video_uri) {
        setupVideo(video_uri);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The flag is true only for drags by the user, so the poller's own setProgress
                // calls never feed back into seekTo.
                if (b) {
                    // This is the case where the user moved the slider, so update the video position
                    video.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setupVideo(Uri video_uri) {
        video.setVideoURI(video_uri);
        video.requestFocus();
        if (!intent.getStringExtra("video").isEmpty()) {
        }
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Seeks to the restored offset and sizes the seek bar to the duration in
                // milliseconds, so progress values and seekTo share one scale.
                video.seekTo(position);
                video.setVisibility(View.VISIBLE);
                seek_bar.setMax(video.getDuration());
                seek_bar.setProgress(0);
                seek_bar.setVisibility(View.VISIBLE);
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer video) {

            }
        });

        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        // Every 100 ms this copies the position onto the seek bar and re-posts itself before the
        // spinner checks. The spinner shows when the position is still zero after play, or when it
        // hasn't moved since the last tick while playing, e.g. 4000 then 4000.
        Runnable run = new Runnable() {
            @Override
            public void run() {

                if (seek_bar != null) {
                    seek_bar.setProgress(video.getCurrentPosition());
                    seek_bar.postDelayed(this, 100);

                    int duration = video.getCurrentPosition();

                    if (duration == 0 && hasUserTappedPlayForTheFirstTime) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (old_duration == duration && video.isPlaying()) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                    old_duration = duration;
                }
            }
        };

        seek_bar.postDelayed(run, 100);

        // Starts playback half a second after setup; because play toggles, this pauses instead if
        // the video is already playing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, 500);
    }

    /**
     * A rotation tag of "0" counts as landscape and any other tag as not. With no tag, one frame
     * is grabbed and counts as landscape unless it is taller than wide, so a 720x720 frame returns
     * true.
     */
    private boolean isVideoLandscaped() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.parse(videoUrl));
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) != null) {
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).equals("0")) {
                return true;
            } else {
                return false;
            }
        } else {
            Bitmap bmp = retriever.getFrameAtTime();
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            return (height > width) ? false : true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Store current position.
        if (video != null) {
            // Saves the offset under the same "Position" key that onRestoreInstanceState reads
            // back, then pauses playback.
            savedInstanceState.putInt("Position", video.getCurrentPosition());
            video.pause();
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Get saved position.
        position = savedInstanceState.getInt("Position");
        if (position > 0)
            video.seekTo(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // This is the same exit as the close button and back press: finish, then slide out to
            // the right over a held screen.
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }


    /**
     * Toggles playback. A playing video is paused and shows the play icon. Otherwise the video
     * starts, the icon clears and the spinner shows until the poller sees the position move.
     * Offline, it shows the same error panel as init.
     */
    public void play() {
        if (Utils.isNetworkAvailable(this)) {
            error_layout.setVisibility(View.GONE);
            video.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            hasUserTappedPlayForTheFirstTime = true;
            if (video.isPlaying()) {
                video.pause();
                play_button.setImageResource(R.drawable.play);
            } else {
                video.start();
                play_button.setImageResource(android.R.color.transparent);
                video.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

        } else {
            play_button.setImageResource(android.R.color.transparent);
            video.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            error_textview.setText("This video is not available offline. Please connect to the internet to watch this video.");
            error_layout.setVisibility(View.VISIBLE);
        }

    }


}
