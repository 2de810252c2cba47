/*
 * Drives ImageCropActivity under Robolectric with native graphics on a JPEG written to disk,
 * checking the crop rectangle, dial rotation, reset, quarter turn, the result intent and the
 * output file. It borrows ImageOpenActivityTest's paused background executor, picture writer and
 * settle loop, so AsyncTask work runs only when a test drains BACKGROUND. Each test opens a fresh
 * activity through open, which decodes before the first layout, then presses buttons with click
 * and gestures with drag, whose coordinates are relative to the picture view.
 */
package quaterix.growth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import quaterix.growth.succulent.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screen on a picture written as a real file, as the picker or the camera starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {
    /**
     * setUp deletes this file before each test, so the cancel test can check that nothing was
     * written to it.
     */
    private final Uri output = Uri.parse(MainActivity.photoRootDir + "crop/out.jpg");

    @Before
    public void setUp() {
        // AsyncTask work goes to the shared paused executor, so a background decode runs only when
        // a test calls runAll or settle.
        ShadowPausedAsyncTask.overrideExecutor(ImageOpenActivityTest.BACKGROUND);
        new File(output.getPath()).delete();
    }

    /** Starts the crop screen; the picture is decoded before the first layout, as a quick decode is. */
    static ImageCropActivity open(Intent intent) {
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, intent)
                .create();
        // Running the decode queued by create before start means the bitmap is ready when the
        // views are first laid out.
        ImageOpenActivityTest.BACKGROUND.runAll();
        controller.start().postCreate(null).resume().visible();
        // Drains whatever the resumed activity queued, alternating background tasks and the main
        // looper until both are idle.
        ImageOpenActivityTest.settle();
        return controller.get();
    }

    private ImageCropActivity openPicture(int w, int h) throws Exception {
        String path = ImageOpenActivityTest.writePicture("Camera", "crop.jpg", w, h);
        return open(new Intent().setData(Uri.fromFile(new File(path))).putExtra("scaleUpIfNeeded", true)
                .putExtra("output", output));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The 600 ms of idle time lets main-thread work that the click posted with a delay finish
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Drags a finger on the screen from (x, y), in the picture view's coordinates, by (dx, dy). */
    private static void drag(ImageCropActivity activity, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        // cropRect and the dial bounds are in the picture view's coordinates, while
        // dispatchTouchEvent takes window coordinates, so the view's window offset is added.
        activity.imageView.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        long t = SystemClock.uptimeMillis();
        // The gesture is a down, a move to the midpoint, a move to the end and an up, 10 ms apart.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void cropDragDialRotateResetAndSave() throws Exception {
        ImageCropActivity activity = openPicture(800, 600);
        RectF whole = new RectF(activity.cropRect);
        // The starting crop covers the whole shown picture, so its aspect matches the 800 x 600
        // source, 1.333, within 0.02.
        assertEquals(800f / 600f, whole.width() / whole.height(), 0.02f);

        click(activity, R.id.crop_button);
        assertEquals(View.VISIBLE, activity.cropView.getVisibility());
        assertEquals(View.VISIBLE, activity.circularDial.getVisibility());
        RectF crop = new RectF(activity.cropRect);

        // The left edge, then the bottom right corner.
        drag(activity, crop.left, crop.centerY(), 20, 0);
        assertEquals(crop.left + 20, activity.cropRect.left, 0.5f);
        assertEquals(crop.right, activity.cropRect.right, 0.5f);
        drag(activity, crop.right, crop.bottom, -30, -40);
        // The corner drag moves right by -30 and bottom by -40 together, while left keeps the +20
        // from the first drag and top is untouched.
        assertEquals(new RectF(crop.left + 20, crop.top, crop.right - 30, crop.bottom - 40), activity.cropRect);
        // Two seconds pass so delayed work after the drags runs before the dial is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The dial turns the picture, by 45 degrees at most.
        RectF dial = activity.circularDial.getDrawBounds();
        drag(activity, dial.centerX(), dial.centerY(), 10, 0);
        assertTrue(activity.circularDial.getDegree() > 0 && activity.circularDial.getDegree() < 45);
        // A 1000-pixel drag goes far past the limit, so the dial stops at 45 and the activity's
        // rotation follows it.
        drag(activity, dial.centerX(), dial.centerY(), 1000, 0);
        assertEquals(45, activity.circularDial.getDegree());
        assertEquals(45, activity.rotation);

        click(activity, R.id.reset_button);
        assertEquals(View.INVISIBLE, activity.cropView.getVisibility());
        // Reset restores the rectangle recorded at opening exactly, hides cropView and zeroes both
        // rotation values.
        assertEquals(whole, activity.cropRect);
        assertEquals(0, activity.rotation);
        assertEquals(0, activity.circularDial.getDegree());

        click(activity, R.id.rotate_button);
        // A quarter turn swaps the crop's sides, so height / width now equals the original 800 /
        // 600.
        assertEquals(whole.width() / whole.height(), activity.cropRect.height() / activity.cropRect.width(), 0.02f);

        click(activity, R.id.done_button);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(output, result.getData());
        // After the turn the result is portrait: outputX / outputY is 600 / 800 = 0.75.
        assertEquals(600f / 800f, result.getIntExtra("outputX", 0) / (float) result.getIntExtra("outputY", 1), 0.02f);
        // Larger than it is shown: the crop keeps its source pixels.
        assertEquals(800, result.getIntExtra("outputY", 0), 1);
        // The crop was written to the output file, which setUp had removed.
        assertTrue(new File(output.getPath()).length() > 0);
    }

    @Test
    public void smallPictureIsScaledUpToItsOnScreenSize() throws Exception {
        ImageCropActivity activity = openPicture(100, 50);
        RectF shown = new RectF(activity.cropRect);
        // A 100 x 50 picture is shown wider than 100 pixels; with scaleUpIfNeeded the result size
        // is the on-screen crop's size truncated to int.
        assertTrue(shown.width() > 100);
        click(activity, R.id.done_button);
        assertEquals((int) shown.width(), shadowOf(activity).getResultIntent().getIntExtra("outputX", 0));
        assertEquals((int) shown.height(), shadowOf(activity).getResultIntent().getIntExtra("outputY", 0));
    }

    @Test
    public void cancelAndBackReturnCanceledAndWriteNothing() throws Exception {
        ImageCropActivity activity = openPicture(400, 400);
        click(activity, R.id.cancel_button);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = openPicture(400, 400);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // setUp removed the file, so its absence shows that neither cancel nor back wrote the
        // output.
        assertFalse(new File(output.getPath()).exists());
    }

    @Test
    public void unreadablePictureShowsTheErrorAndCancels() {
        // The path names no existing file, so decoding fails; the toast names the file and the
        // activity finishes canceled.
        ImageCropActivity activity = open(new Intent().setData(Uri.parse("file:///missing/picture.jpg"))
                .putExtra("output", output));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("picture.jpg"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
