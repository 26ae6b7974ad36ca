package zwee.ly.record;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface showing the live preview of the camera AddCamera opened. AddCamera keeps ownership of
 * the camera and releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshCamera(mCamera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Stops the preview of the current camera and starts it for the given one, for example after
     * AddCamera switched between the front and back cameras.
     */
    public void refreshCamera(Camera camera) {
        if (mHolder.getSurface() == null) {
            return;
        }
        try {
            // The old camera may already be released, in which case there is nothing to stop.
            if (mCamera != null) mCamera.stopPreview();
        } catch (Exception e) {
        }
        mCamera = camera;
        startPreview();
    }

    private void startPreview() {
        // AddCamera still adds this view when the camera failed to open, before it finishes.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            android.util.Log.d("CameraPreview", "Error starting preview: " + e.getMessage());
        }
    }
}
