package quaterix.growth;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import quaterix.growth.succulent.R;
import quaterix.growth.view.CaptureAnimationOverlay;
import quaterix.growth.view.FocusRing;
import quaterix.growth.view.GridLines;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera preview and still capture. Focus, flash and HDR settings are applied on each request
 * built from the current fields.
 */
public class Camera2Activity extends Activity implements TextureView.SurfaceTextureListener {

    /**
     * Touch listener that focuses where the preview is touched.
     * A long press locks the focus.
     */
    private class TextureTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && mCaptureSession != null && mCameraController.isEnabled()) {
                // A press counts as long when it lasted at least the system long-press timeout. A
                // long press keeps focus and exposure locked instead of reverting after the
                // timeout.
                boolean locked = event.getEventTime() - event.getDownTime()
                        >= ViewConfiguration.getLongPressTimeout();
                focusAt((int) event.getX(), (int) event.getY(), locked);
            }
            // Returns true for every event so the view keeps receiving the gesture, including the
            // ACTION_UP that starts focusing.
            return true;
        }
    }

    /** Handles lifecycle of the camera. */
    private CameraDevice.StateCallback mDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Releases the permit taken in openCamera, so a closeCamera waiting on mCameraLock can
            // go on.
            mCameraLock.release();
            mCameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            System.out.println("cameraDisconnect");
            mCameraLock.release();
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            showError(new Exception("Camera state error: " + error));
            mCameraLock.release();
            camera.close();
            mCameraDevice = null;
        }
    };

    /** Handles events related to particular capture sessions. */
    private CameraCaptureSession.StateCallback mSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // Stored before startPreview, which sends its request through mCaptureSession.
            mCaptureSession = session;
            startPreview();
        }
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            System.out.println("onConfigureFailed " + session);
        }
    };

    /** Tracks the auto-focus state and runs a pending capture once focus is reached. */
    private CameraCaptureSession.CaptureCallback mAfCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                CaptureRequest request, TotalCaptureResult result) {
            // Results without an auto-focus state leave mState unchanged.
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null) {
                return;
            }
            mState = afState;
            // A capture waiting in triggerCapture runs once focus is no longer scanning, focused
            // or not, so a fixed-focus camera captures too. Clearing mPendingAction makes it run
            // only once.
            if (mState != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN
                    && mState != CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN
                    && mPendingAction != null) {
                mBackgroundHandler.post(mPendingAction);
                mPendingAction = null;
            }
        }
    };

    /** Returns to continuous auto-focus when a focus request is not locked. */
    Runnable mAutoFocusTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing after a long-press lock or once the session is closed.
            if (mAeAfLocked || mCaptureSession == null) {
                return;
            }
            // Back to whole-frame metering and continuous focus, resent as the repeating preview
            // request.
            aeRegions = defaultRegions;
            afRegions = defaultRegions;
            afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            startPreview();
        }
    };

    /** Saves each captured JPEG {@link Image}. */
    private class ImageListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Plays sample 1, the shutter sound loaded in onCreate, before the file is written.
            mSoundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
            // saveImage always closes the image. With maxImages 2, the reader stops delivering
            // while images stay open.
            saveImage(reader.acquireNextImage());
        }
    }

    /** Takes the still picture once it may be captured. */
    private class StillCaptureRunnable implements Runnable {
        @Override
        public void run() {
            captureStillPicture();
        }
    }

    /** Creates {@code CaptureRequest.Builder} with default settings added. */
    private CaptureRequest.Builder createRequestBuilder(int type) {
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(type);

            // Every request is rebuilt from the current focus, flash and HDR fields, so changes
            // take effect on the next startPreview.
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

            // Values used in the latest auto-focus.
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, afRegions);
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, aeRegions);
            builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            // afTrigger is START only for the single focus request in focusAt. A repeating request
            // with START would restart focus on every frame.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);

            // Flash stays off while flash changes are disabled, which the controller does while
            // HDR is on. "on" fires the flash for every capture; any other mode leaves the flash
            // to auto exposure.
            if (!mCameraController.isFlashModeEnabled() || mCameraController.getCameraSettings().getFlashMode() == "off") {
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            } else {
                if (mCameraController.getCameraSettings().getFlashMode() == "on") {
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                } else {
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                }
            }

            if (mCameraController.isHDRModeEnabled() && mCameraController.getCameraSettings().getHdrMode() == "on") {
                // The scene mode is used only when the control mode says so.
                builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
                builder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_HDR);
            }

            // The preview surface is a target of every request. Still captures add the image
            // reader surface.
            builder.addTarget(mPreviewSurface);
            return builder;
        } catch (CameraAccessException ex) {
            showError(ex);
        }
        // Returns null when the camera cannot be accessed.
        return null;
    }

    /** The Surface Texture the preview is broadcast on. */
    TextureView mTextureView;
    /** Holds the capture button and the camera settings. */
    Camera2Controller mCameraController;
    /** Grid lines drawn over the preview. */
    GridLines mGridLines;

    /* Region used when no point was chosen for focus or metering. */
    MeteringRectangle[] defaultRegions = new MeteringRectangle[]{ new MeteringRectangle(0,0,0,0,0) };
    /* Region of whole image that should affect exposure metering. */
    MeteringRectangle[] aeRegions = defaultRegions;
    /* Region of whole image that should affect focus. */
    MeteringRectangle[] afRegions = defaultRegions;
    /* Camera settings to use during auto-focusing. */
    int afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    /**
     * Trigger for the next request built. focusAt sets START for one request and then resets it to
     * IDLE.
     */
    int afTrigger = CaptureRequest.CONTROL_AF_TRIGGER_IDLE;
    /** Whether the last focus request should stay locked. */
    boolean mAeAfLocked;
    /** Result data describing the saved picture. */
    Intent mResultIntent = new Intent();

    /** Surface the preview is drawn on. */
    private Surface mPreviewSurface;
    /** Characteristics of the camera in use. */
    CameraCharacteristics characteristics;

    /** Semaphore of camera resources. Prevents shutdown from terminating mid-initialization. */
    Semaphore mCameraLock = new Semaphore(1);
    /** Camera device in use. */
    CameraDevice mCameraDevice;
    /** Session currently in use by the activity. */
    CameraCaptureSession mCaptureSession;
    /** Receives the captured JPEG images. */
    private ImageReader mImageReader;
    /** Saves the images delivered by {@link #mImageReader}. */
    private ImageReader.OnImageAvailableListener mImageListener = new ImageListener();
    /** Thread running the camera tasks. */
    private HandlerThread mHandlerThread;
    /** Used to execute camera tasks off of main thread. */
    Handler mBackgroundHandler;
    /** Size of preview broadcast to surface. */
    private Size mPreviewSize;
    /** Last auto-focus state reported by the camera. */
    int mState = 0;

    /** Camera used for capture. */
    String mCameraId;
    /** Zoom factor applied to the active array. */
    float mZoomRatio = 1.0f;
    /** Text shown while focus and exposure are locked. */
    TextView mLockText;
    /** UI of the currently active focus effort, if any. */
    FocusRing mFocusRing;
    /** UI of the currently active capture effort, if any. */
    CaptureAnimationOverlay mCaptureOverlay;
    /** Sound to play during photo capture. */
    SoundPool mSoundPool;
    /** Capture that waits until focus is reached. */
    Runnable mPendingAction;

    /** Hides the focus ring. */
    Runnable mResetFocusTask = new Runnable() {
        @Override
        public void run() {
            mFocusRing.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Closes the reader, then waits on mCameraLock so a camera still opening is not closed
     * halfway. The session is closed before the device.
     */
    final void closeCamera() {
        try {
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }

            mCameraLock.acquire();
            if (mCaptureSession != null) {
                // A pending focus timeout would otherwise call startPreview on a closed session.
                mBackgroundHandler.removeCallbacks(mAutoFocusTimeoutTask);
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        } catch (InterruptedException ex) {
            return;
        } finally {
            mCameraLock.release();
        }
    }

    /**
     * Needs mCameraId and characteristics of the selected camera and a laid-out texture view.
     * Picture and preview sizes follow the selected aspect ratio.
     */
    final void openCamera() {
        try {
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            float aspectRatio = mCameraController.getCameraSettings().getAspectRatio();

            Size pictureSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG), aspectRatio);
            // JPEG reader holding at most two images at once.
            mImageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, /*maxImages*/2);
            mImageReader.setOnImageAvailableListener(mImageListener, mBackgroundHandler);

            mPreviewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class), aspectRatio);
            // The transform depends only on the view and mPreviewSize, so it is set before the
            // camera opens.
            configureTransform();

            // The permit stays held until a device callback releases it, or the open fails. Waits
            // at most 2.5 s for an open or close in progress.
            if (!mCameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out.");
            }
            manager.openCamera(mCameraId, mDeviceCallback, mBackgroundHandler);
        } catch (CameraAccessException ex) {
            // Only openCamera throws this, after the permit was taken; no callback will release it.
            mCameraLock.release();
            showError(ex);
        } catch (InterruptedException ex) {
            showError(ex);
        } catch (NullPointerException ex) {
            // Reached, for example, when no camera has been selected yet and characteristics is
            // null.
            showError(ex);
        }
    }

    /** Creates a session that can show preview and capture photos. */
    final void createPreviewSession() {
        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // Camera frames are produced at the buffer size, so it must match the mPreviewSize
            // chosen in openCamera.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewSurface = new Surface(texture);

            // Both surfaces must be in the session because requests may target only configured
            // surfaces.
            mCameraDevice.createCaptureSession(
                Arrays.asList(mPreviewSurface, mImageReader.getSurface()),
                mSessionCallback, mBackgroundHandler
            );
        } catch (CameraAccessException ex) {
            showError(ex);
        }
    }

    /** Starts displaying the stream to the viewport. */
    final void startPreview() {
        try {
            // Repeats until replaced or stopped. mAfCallback sees every preview result to track
            // focus.
            mCaptureSession.setRepeatingRequest(createRequestBuilder(
                CameraDevice.TEMPLATE_PREVIEW
            ).build(), mAfCallback, mBackgroundHandler);
        } catch (CameraAccessException ex) {
            showError(ex);
        }
    }

    /** Stops the preview and captures a still picture into the image reader. */
    final void captureStillPicture() {
        try {
            CaptureRequest.Builder builder = createRequestBuilder(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // Display rotation ROTATION_0..ROTATION_270 (0..3) indexes the table; for example,
            // ROTATION_0 writes 90 degrees into the JPEG.
            builder.set(CaptureRequest.JPEG_ORIENTATION, (new int[]{90, 0, 270, 180})[rotation]);
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                        CaptureRequest request, TotalCaptureResult result) {
                    // Runs on the background thread that ran this capture, so re-enabling the
                    // controls is posted to the UI thread.
                    startPreview();
                    mCameraController.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraController.setEnabled(true);
                        }
                    });
                }
            };
            // Stops preview frames so the still capture is not queued behind them.
            mCaptureSession.stopRepeating();
            mCaptureSession.capture(builder.build(), new PhotoCaptureCallback(this), null);
        } catch (CameraAccessException ex) {
            showError(ex);
        }
    }

    /** Focuses and meters at the given view position. */
    final void focusAt(int x, int y, boolean locked) {
        // Bounds of the visible preview in view coordinates, after the texture transform.
        RectF bounds = new RectF(0.0f, 0.0f, mTextureView.getWidth(), mTextureView.getHeight());
        Matrix transform = mTextureView.getTransform(new Matrix());
        transform.mapRect(bounds);
        mFocusRing.setCenter(x, y);
        mFocusRing.setVisibility(View.VISIBLE);
        mFocusRing.startPulse();

        // Position relative to the visible preview.
        float[] point = {(x - bounds.left) / bounds.width(), (y - bounds.top) / bounds.height()};
        // Shorter side of the visible preview, which sizes the metering regions. A tap at x=540
        // within bounds 0..1080 gives a normalized x of 0.5.
        float size = Math.min(bounds.width(), bounds.height());
        Matrix rotation = new Matrix();
        rotation.setRotate(90 * getWindowManager().getDefaultDisplay().getRotation(), 0.5f, 0.5f);
        rotation.mapPoints(point);

        // Part of the active array that is visible at the current zoom.
        Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Centered crop covering 1/mZoomRatio of the active array. For example, a 4000x3000 array
        // at zoom 2 gives (1000, 750, 3000, 2250).
        int centerX = activeArray.width() / 2;
        int centerY = activeArray.height() / 2;
        int halfWidth = (int) (0.5f * activeArray.width() / mZoomRatio);
        int halfHeight = (int) (activeArray.height() * 0.5f / mZoomRatio);
        Rect crop = new Rect(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, halfHeight + centerY);

        // Map the point into sensor orientation.
        PointF sensorPoint;
        // Turns the normalized point into sensor orientation. At 90 degrees, a tap at (0.2, 0.3)
        // becomes (0.3, 0.8).
        switch (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue()) {
            case 0:
                sensorPoint = new PointF(point[0], point[1]);
                break;
            case 90:
                sensorPoint = new PointF(point[1], 1.0f - point[0]);
                break;
            case 180:
                sensorPoint = new PointF(1.0f - point[0], 1.0f - point[1]);
                break;
            case 270:
                sensorPoint = new PointF(1.0f - point[1], point[0]);
                break;
            default:
                sensorPoint = null;
                break;
        }
        // Scales the normalized point into the crop, in sensor pixels.
        int regionX = (int) (crop.left + sensorPoint.x * crop.width());
        int regionY = (int) (sensorPoint.y * crop.height() + crop.top);
        transform.invert(new Matrix());

        // Exposure region first, then the smaller focus region.
        MeteringRectangle[] rects = new MeteringRectangle[2];
        // The exposure region side is 0.3 of the preview's shorter side and the focus region 0.2.
        // With size 1080 the halves are 162 and 108.
        float[] scales = {0.3f, 0.2f};
        for (int index = 0; index < 2; index++) {
            int half = (int) (0.5f * scales[index] * size);
            Rect region = new Rect(regionX - half, regionY - half, regionX + half, half + regionY);
            // Clamped into the crop, so a region near an edge shrinks and may end up with zero
            // width.
            region.left = Math.min(Math.max(region.left, crop.left), crop.right);
            region.top = Math.min(Math.max(region.top, crop.top), crop.bottom);
            region.right = Math.min(Math.max(region.right, crop.left), crop.right);
            region.bottom = Math.min(Math.max(region.bottom, crop.top), crop.bottom);
            // Weight 22 lies in the 0..1000 range Camera2 accepts; being non-zero, the region is
            // used.
            rects[index] = new MeteringRectangle(region, 22);
        }

        try {
            // Cancels an earlier timeout so it cannot undo this focus.
            mBackgroundHandler.removeCallbacks(mAutoFocusTimeoutTask);

            // These fields must be set before the builder below reads them.
            aeRegions = new MeteringRectangle[] { rects[0] };
            afRegions = new MeteringRectangle[] { rects[1] };
            afMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
            afTrigger = CaptureRequest.CONTROL_AF_TRIGGER_START;

            // Only this one request carries AF_TRIGGER_START. Resetting the trigger before
            // startPreview keeps the repeating request from restarting focus.
            mCaptureSession.capture(
                createRequestBuilder(CameraDevice.TEMPLATE_PREVIEW).build(),
                mAfCallback, mBackgroundHandler
            );

            // Read by mAutoFocusTimeoutTask, which skips reverting when true.
            mAeAfLocked = locked;
            mLockText.setVisibility(View.INVISIBLE);
            afTrigger = CaptureRequest.CONTROL_AF_TRIGGER_IDLE;
            startPreview();

            // Without a lock, metering reverts to the whole frame 3 s later. The ring hides after
            // 1.5 s, and that delay restarts on every tap.
            mBackgroundHandler.postDelayed(mAutoFocusTimeoutTask, 3000);
            mFocusRing.removeCallbacks(mResetFocusTask);
            mFocusRing.postDelayed(mResetFocusTask, 1500);
        } catch (CameraAccessException ex) {
            showError(ex);
        }
    }

    /** Saves a JPEG {@link Image} into the public camera folder. */
    void saveImage(Image image) {
        System.out.println("saveJPEGImage");

        // Saved under DCIM/Camera with a name taken from the current time to the second.
        String directory = Environment.getExternalStoragePublicDirectory(
        	Environment.DIRECTORY_DCIM
        ) + "/Camera/";

        String title = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(directory + title + ".jpg");

        // A JPEG image has one plane holding the compressed bytes.
        ByteBuffer block = image.getPlanes()[0].getBuffer();
        byte[] content = new byte[block.remaining()];
        block.get(content);

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(content);

            // If write was successful, register the picture and describe it in the result intent.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, title);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The media store expects seconds, while lastModified gives milliseconds.
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,
                TimeUnit.MILLISECONDS.toSeconds(file.lastModified())
            );
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.WIDTH, image.getWidth());
            values.put(MediaStore.MediaColumns.HEIGHT, image.getHeight());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Describes the saved file for a caller waiting on this activity's result.
            mResultIntent.setDataAndType(Uri.fromFile(file), "image/*");
            mResultIntent.putExtra("outputX", image.getWidth());
            mResultIntent.putExtra("outputY", image.getHeight());
            mResultIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        } catch (IOException ex) {
        	showError(ex);
        } finally {
            // Closed on every path to free the reader's slot.
            image.close();
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

	void showError(Exception error) {
        System.out.println(error);
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
	}

    /**
     * Among the {@code choices} whose aspect ratio equals {@code ratio}, chooses the
     * narrowest one that is at least as wide as the longer side of the texture view,
     * or else the widest one.
     *
     * @param choices The list of sizes that the camera supports for
     *                the intended output class
     * @param ratio The desired width divided by height.
     * @return The chosen {@code Size}, or the first choice if none has the ratio
     */
    private Size chooseSize(Size[] choices, float ratio) {
        // Compared against the longer view side whatever the orientation. A 1080x1920 view gives
        // 1920; among 16:9 choices 1280x720, 1920x1080 and 3840x2160 this picks 1920x1080, and
        // with only 1280x720 that one is taken.
        int width = Math.max(mTextureView.getWidth(), mTextureView.getHeight());

        Size best = null;
        for (Size size : choices) {
            float quotient = (float)size.getWidth() / size.getHeight();

            // Exact float match; for example, 1920/1080 equals the 1.7777778f ratio.
            if (quotient == ratio) {
                if (best == null)
                    best = size;
                else if (size.getWidth() >= width && (best.getWidth() < width
                    || size.getWidth() < best.getWidth()))
                    best = size;
                else if (best.getWidth() < width
                    && size.getWidth() > best.getWidth())
                    best = size;
            }
        }

        // Falls back to the first size, whatever its ratio, when none matches.
        return best == null ? choices[0] : best;
    }

    /**
     * Configures the {@link android.graphics.Matrix} transformation of `mTextureView`
     * for the current preview size and view size.
     */
    void configureTransform() {
        float ys = 0, xs = 0;
        int width = mTextureView.getWidth();
        int height = mTextureView.getHeight();

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, width, height);
        RectF preview;

        // Scale so the whole frame fits within the view.
        float scale;
        // In a portrait view the buffer is rotated, so preview width and height swap.
        if (width < height) {
            preview = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
            scale = Math.min(
                (float)width / mPreviewSize.getHeight(),
                (float)height / mPreviewSize.getWidth()
            );

            // Center preview on visible area if left in the middle.
            ys = height - (mPreviewSize.getWidth() * scale);
            // Leftover height. When it is at least the capture button height, the shift is half of
            // it minus the button height. A 1080x1920 view with a 1440x1080 preview gives scale 1
            // and leftover 480; with a 200 px button the shift is 40.
            ys = ys >= mCameraController.getSuggestedHeight() ? (ys/2.0f) - mCameraController.getSuggestedHeight() : ys/2.0f;
        } else {
            preview = new RectF(0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight());
            scale = Math.min(
                (float)width / mPreviewSize.getWidth(),
                (float)height / mPreviewSize.getHeight()
            );

            // Center preview on visible area if left in the middle.
            xs = width - (mPreviewSize.getWidth() * scale);
            xs = xs >= mCameraController.getSuggestedWidth() ? (xs/2.0f) - mCameraController.getSuggestedWidth() : xs/2.0f;
        }

        float x = viewRect.centerX();
        float y = viewRect.centerY();
        preview.offset(x - preview.centerX(), y - preview.centerY());
        // Maps the view rect onto the preview rect centered on the view. It then rotates by the
        // display rotation in degrees, scales to fit and shifts.
        matrix.setRectToRect(viewRect, preview, Matrix.ScaleToFit.FILL);

        matrix.postRotate(90 * getWindowManager().getDefaultDisplay().getRotation(), x, y);
        matrix.postScale(scale, scale, x, y);
        matrix.postTranslate(xs, ys);

        mTextureView.setTransform(matrix);
        // The mapped bounds are the visible preview; grid lines and capture overlay are drawn
        // within them.
        matrix.mapRect(viewRect);
        mGridLines.setDrawBounds(viewRect);
        mCaptureOverlay.setDrawBounds(viewRect);
    }

    public void triggerCapture() {
        // Controls stay disabled until the still capture completes.
        mCameraController.setEnabled(false);

        // A capture already waiting for focus absorbs repeated presses.
        if (mPendingAction == null) {
            mPendingAction = new ShutterCaptureRunnable(this);
            // Keeps the focus timeout from changing focus while the capture waits.
            mBackgroundHandler.removeCallbacks(mAutoFocusTimeoutTask);
            // Capture at once if already focused, otherwise on the next result that is not scanning.
            if (mState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || mState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                mBackgroundHandler.post(mPendingAction);
                mPendingAction = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Passes a successful result from a launched activity on to this activity's caller,
            // then closes.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);

        mTextureView = (TextureView) findViewById(R.id.texture_view);
        mTextureView.setSurfaceTextureListener(this);
        mTextureView.setOnTouchListener(new Camera2TouchListener(this));

        mGridLines = (GridLines) findViewById(R.id.grid_lines);
        mLockText = (TextView) findViewById(R.id.ae_af_lock_text);

        // UI drawing that overlays camera preview.
        mFocusRing = (FocusRing) findViewById(R.id.focus_ring);
        mCaptureOverlay = (CaptureAnimationOverlay) findViewById(R.id.capture_overlay);
        mCameraController = (Camera2Controller) findViewById(R.id.camera_controller);

        // These callbacks take the place of the inner ones above, as one set.
        mDeviceCallback = new CameraDeviceCallback(this);
        mSessionCallback = new CaptureSessionCallback(this);
        mAfCallback = new AutoFocusCallback(this);
        mAutoFocusTimeoutTask = new ResetCaptureStateRunnable(this);
        mResetFocusTask = new HideFocusRunnable(this);
        mImageListener = new PhotoImageListener(this);

        mCameraController.setOnCameraSettingChangeListener(new CameraControlListener() {
            /** Reopens the camera for the new aspect ratio. */
            @Override
            public void onAspectRatioChanged(float aspectRatio) {
                closeCamera();
                // Reopens only with a camera selected and the texture ready; otherwise
                // onSurfaceTextureAvailable opens it.
                if (mCameraId != null && mTextureView.isAvailable()) {
                    openCamera();
                }
            }

            @Override
            public void onGridToggled(int gridLines) {
                // The grid is shown for any non-zero option index.
                mGridLines.setVisibility(gridLines == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onFlashModeChanged(String flashMode) {
                // The flash setting takes effect through a new repeating request. Nothing is sent
                // before a session exists.
                if (mCaptureSession != null) {
                    startPreview();
                }
            }

            @Override
            public void onSceneChanged(String hdrMode) {
                if (mCaptureSession != null) {
                    startPreview();
                }
            }

            @Override
            public void onFacingChanged(int newId) {
                closeCamera();
                CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
                try {
                    // newId indexes getCameraIdList. characteristics must be updated before
                    // openCamera reads them.
                    mCameraId = manager.getCameraIdList()[newId];
                    characteristics = manager.getCameraCharacteristics(mCameraId);
                } catch (CameraAccessException ex) {
                    showError(ex);
                    return;
                }
                if (mTextureView.isAvailable()) {
                    openCamera();
                }
            }

            @Override
            public void onCapture() {
                triggerCapture();
            }
        });
        mCameraController.setOnCameraSettingChangeListener(new Camera2ControlCallback(this));

        mSoundPool = new SoundPool.Builder().build();
        // Loading is asynchronous; this sample is the one ShutterCaptureRunnable plays.
        mSoundPool.load(this, R.raw.shutter, 1);

        // Start background thread.
        mHandlerThread = new HandlerThread("CAMERA2");
        // Camera callbacks, image saving and the capture task run on this thread.
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        mCameraController.restoreSettings(settings);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPool.release();
        try {
            if (mHandlerThread != null) {
                // quitSafely lets queued tasks finish, and join waits for them before the handler
                // is dropped.
                mHandlerThread.quitSafely();
                mHandlerThread.join();
                mHandlerThread = null;
                mBackgroundHandler = null;
            }
        } catch (InterruptedException e) { }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumed on key down so the system volume does not change.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Capture happens on key up.
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CAMERA:
                // Only the first event of a held key captures.
                if (event.getRepeatCount() == 0 && mCameraController.isEnabled()) {
                    triggerCapture();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mCameraController.isEnabled()) {
                    triggerCapture();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity pauses.
        closeCamera();
        CameraSettings cameraSettings = mCameraController.getCameraSettings();
        getPreferences(MODE_PRIVATE).edit()
            .putInt("camera_id", cameraSettings.getSelectedCamera())
            .putInt("camera_grid_lines", cameraSettings.getGridLines())
            .putString("camera_hdr_mode", cameraSettings.getHdrMode())
            .putString("camera_flash_mode", cameraSettings.getFlashMode())
            .putFloat("camera_aspect_ratio", cameraSettings.getAspectRatio())
            .apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the texture is not ready yet, onSurfaceTextureAvailable opens the camera.
        if (mTextureView.isAvailable()) {
            openCamera();
        }
    }

    /** TextureView.SurfaceTextureListener implementation. */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mCameraId != null) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        configureTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
