package zwee.ly.c2.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills its bounds with the video, keeping its aspect ratio: the view measures
 * itself to the video scaled up to cover the space it is given, and its parent crops the overflow.
 */
public class CenterCropVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;

    public CenterCropVideoView(Context context) {
        super(context);
        setOnPreparedListener(null);
    }

    public CenterCropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(null);
    }

    public CenterCropVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnPreparedListener(null);
    }

    /**
     * Learns the video's size when it is prepared, then hands on to the caller's listener.
     */
    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                requestLayout();
                if (l != null) {
                    l.onPrepared(mp);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // For example, a 1920x1080 video in a 1080x1920 view is scaled by 1920/1080 to
            // 3413x1920.
            float scale = Math.max((float) width / videoWidth, (float) height / videoHeight);
            setMeasuredDimension(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
        } else {
            setMeasuredDimension(width, height);
        }
    }
}
