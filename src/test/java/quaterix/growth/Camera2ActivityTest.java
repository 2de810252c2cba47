/*
 * Tests Camera2Activity against two cameras that Robolectric's camera shadows provide. The Session
 * and Jpeg shadows record each repeating and single capture request in static fields and give
 * every image reader frame the same bytes. InUse makes opening a camera fail for one test. setUp
 * clears the records and adds camera "0", a back camera with flash and HDR, and camera "1", a
 * front camera with neither. start, launch and textureAvailable bring the screen up to a running
 * session. idle runs the background and main loopers. report, focusState and deliverPicture play
 * the camera's part by calling the recorded callbacks on the camera thread, so a test must launch
 * before it reports results.
 */
package quaterix.growth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quaterix.growth.succulent.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen on cameras that Robolectric's shadows stand in for. The shadows call no
 * capture callback, so the tests hand in what the camera would: AF results, and a JPEG frame
 * posted to the image reader's surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Camera2ActivityTest.Session.class, Camera2ActivityTest.Jpeg.class})
public class Camera2ActivityTest {

    // Every frame's plane returns these bytes; the photo tests compare the saved file against
    // them.
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
    /** Requests and callbacks the activity sent, single captures and repeating ones. */
    static final List<CaptureRequest> captures = new ArrayList<>();
    // Static so that the shadow instances can write them and the tests can read them; setUp clears
    // them because statics outlive each test.
    static final List<CameraCaptureSession.CaptureCallback> captureCallbacks = new ArrayList<>();
    // Replaced on every setRepeatingRequest call; tests set it to null to see whether the preview
    // is restarted.
    static CaptureRequest repeating;
    static CameraCaptureSession.CaptureCallback repeatingCallback;

    /** Records what the activity sends to the session. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * Records the request and returns 1 without calling back, so results reach the activity
         * only through report.
         */
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            repeating = request;
            repeatingCallback = callback;
            return 1;
        }

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Each single capture, whether an AF trigger or a still picture, is appended here in
            // order, with its callback at the same index.
            captures.add(request);
            captureCallbacks.add(callback);
            return 1;
        }
    }

    /** A frame of the image reader holds the JPEG bytes in its one plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Jpeg extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // A new plane and buffer on every call, so each read of the buffer starts at position
            // 0.
            return new Image.Plane[]{new Image.Plane() {
                final ByteBuffer buffer = ByteBuffer.wrap(JPEG);
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }

    /** The camera is in use by another app: opening it fails. */
    @Implements(CameraManager.class)
    public static class InUse extends ShadowCameraManager {
        @Implementation
        protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException {
            // Opening fails before any device exists, which is the case
            // aFailedOpenLeavesTheCameraFreeToClose checks.
            throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<Camera2Activity> controller;
    Camera2Activity activity;

    @Before
    public void setUp() {
        // Resets the static records, so captures and repeating hold only this test's requests.
        captures.clear();
        captureCallbacks.clear();
        repeating = null;
        repeatingCallback = null;
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" has flash and HDR, and camera "1" has neither. The mode-options test relies
        // on this difference to see the toggles disabled after switching.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, true,
                new int[]{CameraCharacteristics.CONTROL_SCENE_MODE_HDR}));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, false, new int[0]));
        // The device's camera folder, where the photos go.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // The media store of the app's target SDK (22) takes a file path; Robolectric's fake of a
        // newer one refuses it. Without a provider the inserts are only recorded.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    // Builds a camera's characteristics. The 4000x3000 active array is the coordinate space of the
    // AF regions checked in the tap test. There are two JPEG sizes, 16:9 and 4:3, and two preview
    // sizes, 1280x720 (16:9) and 640x480 (4:3), so choosing 4:3 gives a 640x480 preview and a
    // 3000-pixel-high reader.
    static CameraCharacteristics camera(int facing, boolean flash, int[] scenes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, scenes);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                // 0x21 is the internal format of JPEG (HAL_PIXEL_FORMAT_BLOB).
                .addOutputSize(0x21, new Size(4000, 2250))
                .addOutputSize(0x21, new Size(4000, 3000))
                .addOutputSize(new Size(1280, 720))
                .addOutputSize(new Size(640, 480)).build());
        return characteristics;
    }

    /** Starts the screen as MainActivity.launchCamera does. */
    void start(boolean crop) {
        // "output" is where the crop step writes; the tests expect the same Uri back in the
        // result.
        Intent intent = new Intent(app, Camera2Activity.class)
                .putExtra("crop", crop)
                .putExtra("scaleUpIfNeeded", true)
                .putExtra("output", Uri.parse(app.getFilesDir() + "/20240101_120000.jpg"));
        // setup runs create, start and resume. Until textureAvailable runs there is no session,
        // which touchesBeforeTheSessionAndResultsWithoutFocusStateAreIgnored relies on.
        controller = Robolectric.buildActivity(Camera2Activity.class, intent).setup();
        activity = controller.get();
    }

    /** Starts the screen and makes its texture available. */
    void launch(boolean crop) {
        start(crop);
        textureAvailable();
    }

    /** What a TextureView on screen does once its texture exists. */
    void textureAvailable() {
        SurfaceTexture texture = new SurfaceTexture(0);
        activity.mTextureView.setSurfaceTexture(texture);
        // Calls the activity's listener as a TextureView on screen would, with a 320x470 view
        // size.
        activity.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 470);
        idle();
    }

    void idle() {
        // Two rounds, because work on one looper can post to the other and back, such as opening
        // the camera on the background thread and then updating views on the main one.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity.mBackgroundHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The camera reports a result on the camera thread, as it does for the activity's requests. */
    void report(CameraCaptureSession.CaptureCallback callback, CaptureRequest request, CaptureResult result) {
        // The session is read now, when the task is posted, not when it runs.
        CameraCaptureSession session = activity.mCaptureSession;
        activity.mBackgroundHandler.post(() -> {
            // A TotalCaptureResult is delivered as a completed capture; any other result is
            // delivered as progress.
            if (result instanceof TotalCaptureResult) {
                callback.onCaptureCompleted(session, request, (TotalCaptureResult) result);
            } else {
                callback.onCaptureProgressed(session, request, result);
            }
        });
        idle();
    }

    void focusState(int state) {
        // Reports on the repeating preview request, so launch must have run first, or the callback
        // is null.
        report(repeatingCallback, repeating, af(state));
    }

    static TotalCaptureResult af(int state) {
        // A result carrying only the AF state, which is all the focus logic reads in these tests.
        return TotalCaptureResultBuilder.newBuilder().set(CaptureResult.CONTROL_AF_STATE, state).build();
    }

    /** The camera writes the still picture into the image reader of the capture request. */
    void deliverPicture() {
        // The reader is private, so reflection reaches it.
        ImageReader reader = ReflectionHelpers.getField(activity, "mImageReader");
        Surface surface = reader.getSurface();
        // Posting an empty canvas queues one frame on the reader, and the Jpeg shadow gives that
        // frame its bytes. After that, the last still capture is reported complete.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        idle();
        report(captureCallbacks.get(captures.size() - 1), captures.get(captures.size() - 1), af(2));
    }

    /** A press held for pressMillis: Camera2TouchListener times it by the wall clock. */
    void touch(float x, float y, long pressMillis) throws InterruptedException {
        // The event times say 0 and pressMillis, but the sleep between them is what makes the
        // press long.
        activity.mTextureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(pressMillis);
        activity.mTextureView.dispatchTouchEvent(MotionEvent.obtain(0, pressMillis, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    // A closed device throws when asked for a request, so an exception means closed.
    static boolean closed(CameraDevice device) {
        try {
            device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            return false;
        } catch (IllegalStateException | CameraAccessException e) {
            return true;
        }
    }

    @Test
    public void previewOpensTheSavedCamera() {
        // The saved choice, read from preferences named after the activity class: camera 1 at 4:3,
        // so the front camera opens with the 640x480 preview.
        app.getSharedPreferences(Camera2Activity.class.getName(), Context.MODE_PRIVATE).edit()
                .putInt("camera_id", 1).putFloat("camera_aspect_ratio", 4f / 3).commit();
        launch(true);
        assertEquals("1", activity.mCameraId);
        assertEquals(new Size(640, 480), ReflectionHelpers.getField(activity, "mPreviewSize"));
        assertNotNull(activity.mCaptureSession);
        // The preview request focuses continuously.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, (int) repeating.get(CaptureRequest.CONTROL_AF_MODE));
    }

    @Test
    public void photoGoesThroughCropBackToTheCaller() throws Exception {
        launch(true);
        // The preview is already focused, so the capture need not wait.
        focusState(CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED);
        view(R.id.capture_button).performClick();
        idle();
        assertEquals(1, captures.size());
        // 500 ms covers the capture flash's fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The capture flash faded the overlay from 0.75 to nothing.
        assertEquals(0, ((Paint) ReflectionHelpers.getField(activity.mCaptureOverlay, "paint")).getAlpha());
        deliverPicture();
        // The shutter sound plays when the picture arrives.
        assertEquals(1, shadowOf(activity.mSoundPool).getResourcePlaybacks(R.raw.shutter).size());
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop step gets a file holding exactly the frame's bytes.
        assertArrayEquals(JPEG, Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
        // The first media store insert records the photo's MIME type.
        assertEquals("image/jpeg", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().get(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(crop.getBooleanExtra("scaleUpIfNeeded", false));
        Uri output = crop.getParcelableExtra("output");
        assertEquals(activity.getIntent().getParcelableExtra("output"), output);
        // The crop step returns OK, so the screen finishes and passes the same output Uri back.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(output, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void tapFocusesThereAndLongPressLocks() throws Exception {
        launch(true);
        // Maps the view's bounds through the texture transform to find where the preview is drawn,
        // so the taps land inside it.
        RectF preview = new RectF(0, 0, activity.mTextureView.getWidth(), activity.mTextureView.getHeight());
        activity.mTextureView.getTransform(null).mapRect(preview);
        touch(preview.centerX(), preview.centerY(), 0);
        assertEquals(View.VISIBLE, activity.mFocusRing.getVisibility());
        CaptureRequest focus = captures.get(0);
        // The tap's request starts an AF scan on a region.
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_START, (int) focus.get(CaptureRequest.CONTROL_AF_TRIGGER));
        // The middle of the preview is the middle of the sensor's 4000x3000 array.
        Rect region = focus.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect();
        // A 10-pixel tolerance on the 4000x3000 sensor array.
        assertEquals(2000, region.centerX(), 10);
        assertEquals(1500, region.centerY(), 10);
        // The display turned a quarter: the preview's top-left quarter is the sensor's top-left.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        touch(preview.left + preview.width() / 4, preview.top + preview.height() / 4, 0);
        // The rotated tap's request and callback are removed, so index 1 is free for the long
        // press below. A quarter of 4000x3000 is the 1000,750 centre checked next.
        Rect turned = captures.remove(1).get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect();
        captureCallbacks.remove(1);
        assertEquals(1000, turned.centerX(), 20);
        assertEquals(750, turned.centerY(), 20);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // Scanning, then locked: the first tap's focus completes, and the ring hides.
        report(captureCallbacks.get(0), focus, af(CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN));
        report(captureCallbacks.get(0), focus, af(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED));
        assertEquals(View.INVISIBLE, activity.mFocusRing.getVisibility());

        // Held 100 ms past the long-press timeout.
        touch(preview.centerX(), preview.centerY(), ViewConfiguration.getLongPressTimeout() + 100);
        report(captureCallbacks.get(1), captures.get(1), af(CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN));
        report(captureCallbacks.get(1), captures.get(1), af(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED));
        // Runs past the 3 s timeout, so the lock must hold beyond it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        idle();
        assertEquals(View.VISIBLE, activity.mLockText.getVisibility());
        assertEquals(app.getString(R.string.camera_ae_af_lock), activity.mLockText.getText().toString());
        assertEquals(View.VISIBLE, activity.mFocusRing.getVisibility());
        // Past the 3 s timeout focus and exposure stay on the pressed region.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) repeating.get(CaptureRequest.CONTROL_AF_MODE));
    }

    @Test
    public void modeOptionsChangeWhatTheirStateSays() {
        launch(true);
        ((ViewGroup) view(R.id.mode_options_layout)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, view(R.id.mode_options).getVisibility());
        view(R.id.grid_lines_toggle_button).performClick();
        assertEquals(View.VISIBLE, activity.mGridLines.getVisibility());
        // The back camera has HDR: while HDR may be chosen, its flash may not.
        assertFalse(view(R.id.flash_toggle_button).isEnabled());
        view(R.id.hdr_toggle_button).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.hdr_indicator).getVisibility());
        assertEquals(CaptureRequest.CONTROL_SCENE_MODE_HDR, (int) repeating.get(CaptureRequest.CONTROL_SCENE_MODE));
        assertEquals(CaptureRequest.CONTROL_MODE_USE_SCENE_MODE, (int) repeating.get(CaptureRequest.CONTROL_MODE));
        // HDR runs as a scene mode with the flash off.
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) repeating.get(CaptureRequest.FLASH_MODE));
        view(R.id.hdr_toggle_button).performClick();
        assertEquals(View.GONE, view(R.id.hdr_indicator).getVisibility());
        assertTrue(view(R.id.flash_toggle_button).isEnabled());
        view(R.id.flash_toggle_button).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.flash_indicator).getVisibility());
        // Flash set to on forces the flash on every capture.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) repeating.get(CaptureRequest.CONTROL_AE_MODE));

        CameraDevice first = activity.mCameraDevice;
        // Changing the aspect ratio reopens the camera: the old device is closed, and the new
        // preview and reader use 4:3.
        view(R.id.aspect_ratio_toggle_button).performClick();
        idle();
        assertTrue(closed(first));
        assertEquals(new Size(640, 480), ReflectionHelpers.getField(activity, "mPreviewSize"));
        assertEquals(3000, ((ImageReader) ReflectionHelpers.getField(activity, "mImageReader")).getHeight());
        assertSame(((ImageView) view(R.id.aspect_ratio_toggle_button)).getDrawable(),
                ((ImageView) view(R.id.aspect_ratio_indicator)).getDrawable());
        assertNotNull(activity.mCaptureSession);

        CameraDevice back = activity.mCameraDevice;
        // Switching to camera "1" disables both HDR and flash, which that camera lacks.
        view(R.id.camera_toggle_button).performClick();
        idle();
        assertTrue(closed(back));
        assertEquals("1", activity.mCameraId);
        assertFalse(view(R.id.hdr_toggle_button).isEnabled());
        assertFalse(view(R.id.flash_toggle_button).isEnabled());
        assertNotNull(activity.mCaptureSession);

        // The screen opens again as it was left.
        controller.pause().stop().destroy();
        launch(true);
        assertEquals("1", activity.mCameraId);
        assertEquals(View.VISIBLE, activity.mGridLines.getVisibility());
        assertEquals("on", activity.mCameraController.getCameraSettings().getFlashMode());
        assertEquals(4f / 3, activity.mCameraController.getCameraSettings().getAspectRatio(), 0);
    }

    @Test
    public void pauseAndResumeReopenTheCameraAndADisconnectClosesTheScreen() {
        launch(true);
        CameraDevice first = activity.mCameraDevice;
        // Pausing closes the device and clears the session; resuming opens a new device.
        controller.pause();
        assertTrue(closed(first));
        assertNull(activity.mCaptureSession);
        controller.resume();
        idle();
        assertNotNull(activity.mCaptureSession);
        assertNotSame(first, activity.mCameraDevice);
        // A disconnect reported by the camera manager finishes the screen.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureWaitsForFocusAndWithoutAPictureLetsTheUserRetry() {
        launch(false);
        // The camera key arrives before any focus result, so nothing is captured and the button is
        // disabled while waiting.
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        idle();
        assertTrue(captures.isEmpty());
        assertFalse(view(R.id.capture_button).isEnabled());
        // A passive scan still waits; passive focus then lets the capture go.
        focusState(CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN);
        assertTrue(captures.isEmpty());
        focusState(CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED);
        assertEquals(1, captures.size());
        // No picture came: the controls come back and the preview restarts.
        repeating = null;
        report(captureCallbacks.get(0), captures.get(0), af(2));
        assertTrue(view(R.id.capture_button).isEnabled());
        assertNotNull(repeating);
        assertFalse(activity.isFinishing());

        // A volume key captures on release; without "crop" the photo goes straight back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle();
        assertEquals(1, captures.size());
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertEquals(2, captures.size());
        deliverPicture();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Without cropping, the photo is written to the output path and no other activity is
        // started.
        assertTrue(new File(shadowOf(activity).getResultIntent().getData().getPath()).isFile());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFixedFocusCameraCapturesOnTheNextResult() {
        launch(false);
        // Its focus state never changes from INACTIVE.
        focusState(CaptureResult.CONTROL_AF_STATE_INACTIVE);
        view(R.id.capture_button).performClick();
        idle();
        focusState(CaptureResult.CONTROL_AF_STATE_INACTIVE);
        assertEquals(1, captures.size());
    }

    @Test
    public void anErrorBeforeTheCameraOpensClosesItAndTheScreen() throws Exception {
        start(true);
        // The activity's private device callback, taken by reflection.
        CameraDevice.StateCallback callback = ReflectionHelpers.getField(activity, "mDeviceCallback");
        // Opened with the screen's callback; onOpened waits on the main looper, and the camera
        // reports the error first.
        ((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).openCamera("0", callback, new Handler(Looper.getMainLooper()));
        // The device the shadow created for this open.
        CameraDevice device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        callback.onError(device, CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
        assertTrue(closed(device));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = InUse.class)
    public void aFailedOpenLeavesTheCameraFreeToClose() {
        launch(true);
        // The failed open leaves no device.
        assertNull(activity.mCameraDevice);
        // closeCamera, on pause, takes this permit.
        assertEquals(1, activity.mCameraLock.availablePermits());
        controller.pause();
    }

    @Test
    public void touchesBeforeTheSessionAndResultsWithoutFocusStateAreIgnored() throws Exception {
        start(true);
        // A touch before the session exists sends no request and shows no ring.
        touch(100, 100, 0);
        assertTrue(captures.isEmpty());
        assertEquals(View.INVISIBLE, activity.mFocusRing.getVisibility());
        textureAvailable();
        // A result without an AF state leaves the capture state at 0.
        report(repeatingCallback, repeating, ShadowCaptureResult.newCaptureResult());
        assertEquals(0, activity.mState);
    }
}
