/*
 * Runs a full-screen camera screen that captures either one photo or one video, chosen by
 * MyApplication.media_type (1 means photo, any other value video), and fills an AddFishModel with
 * the file path, a random guid and the device location. onCreate wires the buttons and starts
 * location and orientation listening. onResume opens the back camera into the preview frame and
 * onPause releases it, so the camera is held only while the screen is in the foreground. A shutter
 * tap either writes a JPEG from the picture callback or starts and stops a MediaRecorder session,
 * and both paths end in gotoSize, which hands the model to AddSize or AddSizeBands. The rotation,
 * flash choice and open camera index are shared fields that are read at capture time.
 */
package zwee.ly.record;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.keepnet.pro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import zwee.ly.dao.AddFishModel;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MyApplication;

public class AddCamera extends BaseActivity implements LocationListener, View.OnClickListener {
    /**
     * Side length of the touch focus square in the camera's focus coordinate space, which runs
     * from -1000 to 1000 on each axis.
     */
    private static final int FOCUS_AREA_SIZE = 300;
    Camera myCamera;
    MediaRecorder mediaRecorder;
    Button cameraSwitchButton;
    Button flashButton;
    Button startVideoButton;
    TextView videoRecordingTimerTextView;
    OrientationEventListener mOrientationEventListener;
    AddFishModel addFishModel = new AddFishModel();
    CameraPreview myCameraSurfaceView;
    FrameLayout myCameraPreview;
    /**
     * Rotation in degrees applied to photos and used as the video orientation hint. The
     * orientation listener keeps it current; it starts at portrait for the back camera.
     */
    int photoCameraRotation = 90;
    /**
     * True from mediaRecorder.start() until a stop. The timer loop, camera switching, the back key
     * and onPause all check it.
     */
    boolean recording = false;
    /**
     * Set by whichever find...FacingCamera call last matched a camera of its kind. chooseCamera
     * opens the other side based on it, and the orientation listener uses it to pick 90 or 270 for
     * portrait.
     */
    boolean usingBackCamera = false;
    /** Index of the open camera. Video is recorded with that camera's profile. */
    int cameraId;
    /**
     * Holds only the user's choice. It takes effect when a photo is taken or recording starts, not
     * when toggled.
     */
    boolean isCameraFlashOn;
    Button closeButton;
    protected LocationManager locationManager;
    ProgressBar progressBar;

    /**
     * The focus result is ignored; a touch only starts the focus run.
     */
    private Camera.AutoFocusCallback mAutoFocusTakePictureCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The camera itself is opened in onResume, so it is reopened every time the screen returns
        // to the foreground.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);
        init();
        initOrientationListener();
    }

    private void initOrientationListener() {
        mOrientationEventListener = new OrientationEventListener(getBaseContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles above 315 or up to 45, and the -1 reported when the device lies flat,
                // fall to the portrait branch below.
                if ((orientation < 315) && (orientation > 45)) {
                    // Upside-down readings (135..225) get the same rotation as upright portrait.
                    // The landscape bands get 180 (46..134) or 0 (226..314), whichever camera.
                    if ((orientation <= 225) && (orientation >= 135)) {
                        photoCameraRotation = (usingBackCamera) ? 90 : 270;
                    } else {
                        photoCameraRotation = (orientation < 180) ? 180 : 0;
                    }
                } else {
                    photoCameraRotation = (usingBackCamera) ? 90 : 270;
                }
            }
        };
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    /**
     * A fresh guid per activity instance names both the photo and the video file, so a second
     * capture from the same screen writes to the same file name. The timer is hidden in photo mode
     * (media_type 1).
     */
    void init() {
        initLocationServices();
        addFishModel.guid = UUID.randomUUID().toString();
        startVideoButton = (Button) findViewById(R.id.start_video_button);
        startVideoButton.setOnClickListener(this);
        cameraSwitchButton = (Button) findViewById(R.id.camera_switchbutton);
        cameraSwitchButton.setOnClickListener(this);
        flashButton = (Button) findViewById(R.id.flash_button);
        flashButton.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        videoRecordingTimerTextView = (TextView) findViewById(R.id.timer_textview);
        if (MyApplication.media_type == 1) {
            videoRecordingTimerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches pass the same model as the "addFishModel" extra, and MyApplication.isSizeBands
     * picks the target screen. This screen is not finished, so coming back runs onResume and
     * reopens the camera.
     */
    void gotoSize() {
        if (MyApplication.media_type == 2) ThumbnailUtils.createVideoThumbnail(addFishModel.videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (!MyApplication.isSizeBands) {
            Intent intent = new Intent(AddCamera.this, AddSize.class);
            intent.putExtra("addFishModel", addFishModel);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right,  R.anim.hold);
        } else {
            Intent intent = new Intent(AddCamera.this, AddSizeBands.class);
            intent.putExtra("addFishModel", addFishModel);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right,  R.anim.hold);
        }
    }

    /**
     * The network provider is tried first, and GPS is queried only when the network gave no last
     * known location. Each registration asks for updates at most every 60000 ms or 10 m, and these
     * later arrive in onLocationChanged. Below Android M the permission is granted at install, so
     * permitted stays true.
     */
    private void initLocationServices() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean permitted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permitted = false;
            }
        }
        if (network_enabled) {
            if (permitted) {
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, AddCamera.this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            addFishModel.latitude = location.getLatitude();
                            addFishModel.longitude = location.getLongitude();
                        }
                    }
                }
            }
        }
        if (gps_enabled) {
            if (permitted) {
                if (locationManager != null && location == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, AddCamera.this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            addFishModel.latitude = location.getLatitude();
                            addFishModel.longitude = location.getLongitude();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the coordinates, so the model carries the latest fix received
        // before gotoSize passes it on.
        addFishModel.latitude = location.getLatitude();
        addFishModel.longitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log("*onProviderDisabled*");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log("*onProviderEnabled*");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log("*onStatusChanged* " + status);
    }

    private void initializeCameraPreview() {
        // getCameraInstance releases any camera and recorder still held before it opens the back
        // camera.
        myCamera = getCameraInstance();
        if (myCamera == null) {
            Toast.makeText(this, "Failed to open camera", Toast.LENGTH_LONG).show();
            finish();
        }
        myCameraSurfaceView = new CameraPreview(this, myCamera);
        myCameraPreview = (FrameLayout) findViewById(R.id.videoview);
        // Clearing the frame first keeps each onResume from stacking a new preview view on top of
        // the old one.
        myCameraPreview.removeAllViews();
        myCameraPreview.addView(myCameraSurfaceView);

        // Returning true consumes every touch so that the frame keeps receiving the gesture; only
        // ACTION_DOWN triggers focusing.
        myCameraPreview.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                focusOnTouch(event);
            }
            return true;
        });
    }

    /**
     * Focus areas are set only when the camera reports metering-area support, and an auto-focus
     * run starts either way. A failed setParameters is ignored, so focusing then runs with the
     * camera's current settings.
     */
    private void focusOnTouch(MotionEvent event) {
        if (myCamera != null) {
            Camera.Parameters parameters = myCamera.getParameters();
            if (parameters.getMaxNumMeteringAreas() > 0) {
                Rect rect = calculateFocusArea(event.getX(), event.getY());
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                // Weight 800 within the allowed range of 1 to 1000.
                meteringAreas.add(new Camera.Area(rect, 800));
                parameters.setFocusAreas(meteringAreas);
                try {
                    myCamera.setParameters(parameters);
                } catch (Exception ex) {
                }
                myCamera.autoFocus(mAutoFocusTakePictureCallback);
            } else {
                myCamera.autoFocus(mAutoFocusTakePictureCallback);
            }
        }
    }

    private Rect calculateFocusArea(float x, float y) {
        // Maps the touch to -1000..1000. With a 1080-pixel-wide preview, x = 540 gives 0, which
        // clamp turns into left = -150, so the 300-wide square spans -150..150 around the touch.
        int left = clamp(Float.valueOf((x / myCameraPreview.getWidth()) * 2000 - 1000).intValue());
        int top = clamp(Float.valueOf((y / myCameraPreview.getHeight()) * 2000 - 1000).intValue());
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    /**
     * Returns the near edge of the square for a centre value x. Centres within 850 of zero are
     * shifted by half the size. Beyond that, a positive centre pins the edge to 700 (square
     * 700..1000) and a negative one to -850 (square -850..-550). Example: x = 1000 gives 700, and
     * x = -1000 gives -850.
     */
    private int clamp(int x) {
        if (Math.abs(x) + (FOCUS_AREA_SIZE / 2) > 1000) {
            if (x > 0) {
                return 1000 - FOCUS_AREA_SIZE;
            } else {
                return -1000 + (FOCUS_AREA_SIZE / 2);
            }
        } else {
            return x - (FOCUS_AREA_SIZE / 2);
        }
    }

    @Override
    public void onClick(View view) {
        // The shutter button takes a photo in photo mode; in any other mode it starts or stops
        // recording.
        switch (view.getId()) {
            case R.id.start_video_button:
                if (MyApplication.media_type == 1) takePicture(); else startVideoRecording();
                return;
            case R.id.camera_switchbutton:
                switchCamera();
                return;
            case R.id.flash_button:
                toggleFlash();
                return;
            case R.id.close:
                close();
                return;
        }
    }

    /**
     * isFlashAvailable checks the device as a whole, so the toggle works even while the front
     * camera is open. Only the field and the button icon change here.
     */
    private void toggleFlash() {
        if (isFlashAvailable(AddCamera.this) == false) {
            Toast.makeText(this, "Flash is not available", Toast.LENGTH_LONG).show();
            return;
        }

        isCameraFlashOn = !isCameraFlashOn;
        if (isCameraFlashOn) {
            flashButton.setBackgroundResource(R.drawable.icon_camera_no_flash);
        } else {
            flashButton.setBackgroundResource(R.drawable.icon_camera_clash);
        }
    }

    /**
     * Switches sides: when usingBackCamera is false it opens the back camera, otherwise the front
     * one, and the find methods update usingBackCamera when they match. The caller must have
     * released the previous camera first. The new camera is passed to the existing preview view
     * with the same 90-degree portrait display rotation. With a negative id nothing is opened and
     * myCamera stays null.
     */
    public void chooseCamera() {
        if (!usingBackCamera) {
            cameraId = findBackFacingCamera();
            if (cameraId >= 0) {
                myCamera = Camera.open(cameraId);
                myCamera.lock();
                myCamera.setDisplayOrientation(90);
                myCameraSurfaceView.refreshCamera(myCamera);
            }
        } else {
            cameraId = findFrontFacingCamera();
            if (cameraId >= 0) {
                myCamera = Camera.open(cameraId);
                myCamera.lock();
                myCamera.setDisplayOrientation(90);
                myCameraSurfaceView.refreshCamera(myCamera);
            }
        }
    }

    /**
     * Returns the first front-facing camera's index. If none is found but at least one camera
     * exists it returns 1, and it returns -1 when the device reports no cameras. usingBackCamera
     * is cleared only on a real match.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                usingBackCamera = false;
                break;
            }
        }
        if (cameraId == -1 && numberOfCameras > 0) cameraId = 1;
        return cameraId;
    }

    /**
     * Returns the first back-facing camera's index and sets usingBackCamera on a match.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                usingBackCamera = true;
                break;
            }
        }
        // With no back camera, the first camera is used.
        if (cameraId == -1 && numberOfCameras > 0) cameraId = 0;
        return cameraId;
    }

    /**
     * The camera is released before the recorder, so releaseMediaRecorder finds myCamera null and
     * skips relocking. If Camera.open throws, null is returned. If a later setup step throws, the
     * already opened camera is still returned with the settings applied so far. Rotation 90 keeps
     * saved JPEGs portrait until takePicture replaces it with the orientation-based value.
     */
    private Camera getCameraInstance() {
        releaseCamera();
        releaseMediaRecorder();
        Camera c = null;
        try {
            cameraId = findBackFacingCamera();
            c = Camera.open(cameraId);
            c.setDisplayOrientation(90);
            Camera.Parameters params = c.getParameters();
            /**
             * Portrait
             */
            params.setRotation(90);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            c.setParameters(params);
        } catch (Exception e) {
            Log("Error: getCameraInstance -> " + e.getLocalizedMessage());
        }
        return c;
    }

    /**
     * MediaRecorder needs this order: camera and sources, then profile, output file and hints,
     * then prepare. The torch is switched on first, and the camera is unlocked before setCamera so
     * that the recorder can use it. If prepare fails it returns false, with the recorder released
     * and the camera relocked.
     */
    private boolean prepareMediaRecorder() {
        mediaRecorder = new MediaRecorder();
        try {
            if (isCameraFlashOn == true) {
                setFlashOnOff(true);
            }
        } catch (Exception e) {
            Log("Error: prepareMediaRecorder -> " + e.getLocalizedMessage());
        }
        try {
            myCamera.unlock();
        } catch (Exception ex) {
            return false;
        }
        mediaRecorder.setCamera(myCamera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // The profile is taken for the opened camera's index. It sets the format, encoders, frame
        // size and bit rates in one step.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        mediaRecorder.setProfile(camcorderProfile);


        // Photo and video share this layout: the app's external Downloads folder, then a subfolder
        // named by the current date in the yyyy-MM-dd pattern plus a space and the team id, then a
        // file named by the model's guid.
        String dateFolder = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + MyApplication.teamId;
        String guid = addFishModel.guid;
        File dcim = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File videoDir = new File(dcim, dateFolder);
        if (!videoDir.exists()) videoDir.mkdirs();
        File videoFile = new File(videoDir, guid + ".mp4");
        addFishModel.videoPath = videoFile.getAbsolutePath();
        mediaRecorder.setOutputFile(addFishModel.videoPath);

        // The rotation is written into the file as a hint, not applied to the frames, using the
        // value the orientation listener last set before recording started.
        mediaRecorder.setOrientationHint(photoCameraRotation);
        mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            Log("Error: prepareMediaRecorder IllegalStateException -> " + e.getLocalizedMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log("Error: prepareMediaRecorder IOException -> " + e.getLocalizedMessage());
            releaseMediaRecorder();
            return false;
        }
    }

    /**
     * Updates the display once per second through a main-thread handler while recording is true.
     * The first tick runs a second after this call, after startVideoRecording has already set
     * recording, so the loop keeps going. Example: 3725000 ms elapsed gives 3725 s, 62 min and 1
     * h, shown as 01:02:05. Hours are not wrapped, so 100 hours shows as 100.
     */
    public void startVideoRecordingTimer() {
        final Date startTime = new Date();
        final Handler handler = new Handler();
        videoRecordingTimerTextView.setText("00:00:00");
        videoRecordingTimerTextView.setBackgroundColor(Color.RED);
        handler.postDelayed(new Runnable() {
            public void run() {
                long millis = new Date().getTime() - startTime.getTime();
                int seconds = (int) Math.round(millis / 1000);
                String secondsText = (seconds % 60 < 10) ? "0" + seconds % 60 + "" : (seconds % 60) + "";
                int minutes = (int) Math.round(seconds / 60);
                String minutesText = (minutes % 60 < 10) ? "0" + minutes % 60 + "" : (minutes % 60) + "";
                int hours = (int) Math.round(minutes / 60);
                String hoursText = (hours < 10) ? "0" + hours + "" : hours + "";
                videoRecordingTimerTextView.setText(hoursText + ":" + minutesText + ":" + secondsText);
                if (recording) {
                    handler.postDelayed(this, 1000);
                } else {
                    videoRecordingTimerTextView.setBackgroundColor(Color.BLACK);
                    // Once recording ends, the last time stays on screen over a faint black
                    // background.
                    videoRecordingTimerTextView.getBackground().setAlpha(20);
                }
            }
        }, 1000);
    }

    /**
     * Does nothing while recording or on devices with only one camera.
     */
    private void switchCamera() {
        if (!recording) {
            if (Camera.getNumberOfCameras() > 1) {
                releaseCamera();
                chooseCamera();

            } else {
                Log("*switchCamera* There is only one camera");
            }
        }
    }

    /**
     * Applies the current rotation and the flash choice, then captures. The callback saves the
     * JPEG bytes and moves on to the size screen only after a successful write.
     */
    private void takePicture() {
        Camera.PictureCallback mPicture = (data, camera) -> {
            String dateFolder = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + MyApplication.teamId;
            File dcim = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File imageDir = new File(dcim, dateFolder);
            if (!imageDir.exists()) imageDir.mkdirs();
            String guid = addFishModel.guid;
            File photo = new File(imageDir, guid + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(photo)) {
                fos.write(data);
            } catch (FileNotFoundException e) {
                Log("File not found: " + e.getMessage());
                // The preview stopped for the picture; it restarts so the user can try again.
                camera.startPreview();
                return;
            } catch (IOException e) {
                Log("Error accessing file: " + e.getMessage());
                camera.startPreview();
                return;
            }
            addFishModel.photoPath = photo.getAbsolutePath();
            gotoSize();
        };
        myCamera.lock();
        Camera.Parameters params = myCamera.getParameters();
        params.setRotation(photoCameraRotation);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (isCameraFlashOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        myCamera.setParameters(params);
        myCamera.takePicture(null, null, mPicture);
    }

    /**
     * The same button starts and stops recording, and a failed prepare closes the screen. The
     * switch and flash buttons stay hidden for the whole recording, and switchCamera also refuses
     * while recording. The timer starts before mediaRecorder.start(), but its first tick waits a
     * second.
     */
    private void startVideoRecording() {
        if (recording) {
            stopVideoRecording();
        } else {
            boolean prepareMediaRecorder = prepareMediaRecorder();
            if (!prepareMediaRecorder) {
                Toast.makeText(this, "Could not start video recording", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            startVideoRecordingTimer();
            cameraSwitchButton.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            mediaRecorder.start();
            recording = true;
            startVideoButton.setBackgroundResource(R.drawable.icon_camera_stop);
        }
    }

    /**
     * Parameters are changed with the camera locked to this process and unlocked again afterwards,
     * which leaves the camera free for the MediaRecorder. Torch mode keeps the light on
     * continuously for video.
     */
    private void setFlashOnOff(boolean status) {
        myCamera.lock();
        if (status == true) {
            Camera.Parameters p = myCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            myCamera.setParameters(p);
        } else {
            Camera.Parameters p = myCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            myCamera.setParameters(p);
        }
        myCamera.unlock();
    }

    /**
     * Stops and saves the recording, turns the torch off and releases both the recorder and the
     * camera. It then opens the size screen with videoPath already set by prepareMediaRecorder.
     * The progress bar stays visible and the button stays hidden until onResume resets them.
     */
    public void stopVideoRecording() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            startVideoButton.setVisibility(View.GONE);
            mediaRecorder.stop();
            releaseMediaRecorder();
            if (isFlashAvailable(this) == true) {
                setFlashOnOff(false);
            }
            releaseCamera();
            recording = false;
            startVideoButton.setBackgroundResource(R.drawable.icon_camera_record);
            gotoSize();
        } catch (Exception e) {
            Log("Error: stopVideoRecording -> " + e.getLocalizedMessage());
            // A recorder stopped before it got any data throws. The recorder and camera are freed
            // and the screen closes, as when recording could not start.
            releaseMediaRecorder();
            releaseCamera();
            recording = false;
            Toast.makeText(this, "Could not save the video", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // A recording in progress is stopped and saved, which also starts the size screen.
        // Location updates and orientation events stop until onResume.
        super.onPause();
        if (recording) stopVideoRecording();
        releaseCamera();
        if (locationManager != null) locationManager.removeUpdates(AddCamera.this);
        if (mOrientationEventListener != null) mOrientationEventListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets every control to the idle state, because an earlier recording may have hidden or
        // changed them, then reopens the camera and restarts the listeners.
        recording = false;
        startVideoButton.setBackgroundResource(R.drawable.icon_camera_record);
        videoRecordingTimerTextView.setText("00:00:00");
        progressBar.setVisibility(View.GONE);
        startVideoButton.setVisibility(View.VISIBLE);
        cameraSwitchButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        initializeCameraPreview();
        initLocationServices();
        if (mOrientationEventListener == null) initOrientationListener(); else mOrientationEventListener.enable();
    }

    /**
     * reset and then release free the recorder. Relocking afterwards returns the camera to this
     * process after the recorder had it unlocked. A repeat call finds mediaRecorder null and only
     * relocks.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (myCamera != null) {
            myCamera.lock();
        }
    }

    /**
     * Setting myCamera to null makes later calls do nothing, so onPause, close and onBackPressed
     * can each call this.
     */
    private void releaseCamera() {
        if (myCamera != null) {
            myCamera.stopPreview();
            myCamera.setPreviewCallback(null);
            myCamera.release();
            myCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back during a recording stops and saves it and moves to the size screen instead of
        // closing.
        if (recording) {
            stopVideoRecording();
        } else {
            releaseCamera();
            close();
        }
    }

    /**
     * Checks for a flash anywhere on the device, not on the open camera.
     */
    public static boolean isFlashAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * When recording, the video is saved and the size screen started before this screen finishes.
     * Removing the location updates ends the coordinate writes, and the slide-out-bottom animation
     * runs as the screen closes.
     */
    public void close() {
        if (recording) {
            stopVideoRecording();
        } else {
            releaseCamera();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(AddCamera.this);
            locationManager = null;
        }
        finish();
        overridePendingTransition(R.anim.hold, R.anim.abc_slide_out_bottom);
    }
}
