/*
 * Shows one image fitted above a button bar, lets the user zoom into a selection, rotate it by any
 * angle or in quarter turns, and renders the selected region into a bitmap. imageMatrix maps
 * source-bitmap pixels to view pixels, and cropRect and displayBounds hold the selection in the
 * same view coordinates. Every transform is post-concatenated onto imageMatrix, so the matrix and
 * the selection stay consistent. setSourceBitmap must run first because it creates imageMatrix,
 * imageBounds and cropRect, which the other methods read. enterCropMode and rotateCropRect set the
 * final state at once and then start animators whose values carry the same offsets and scale.
 */
package quaterix.growth;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import quaterix.growth.succulent.R;
import quaterix.growth.view.CircularDial;
import quaterix.growth.view.CropView;

public class ImageCropActivity extends Activity {

    ImageView imageView;
    CircularDial circularDial;
    CropView cropView;

    private ViewGroup buttonBar;
    private ImageButton cropButton;
    private ImageButton rotateButton;
    private Button resetButton;
    private ImageButton cancelButton;
    private ImageButton doneButton;

    Uri sourceUri;
    Bitmap sourceBitmap;
    /**
     * Selection in view coordinates. It starts as the whole displayed image and is replaced by the
     * zoomed or rotated rectangle in enterCropMode and rotateCropRect.
     */
    RectF cropRect;
    RectF lastDrawRect;

    // Image transform
    private Rect imageBounds;
    /**
     * Integer copy of the selection, rounded outwards (after loading, of the displayed image). Its
     * center is the pivot for removing rotations in buildOutputBitmap.
     */
    Rect displayBounds;
    /**
     * Zoom applied by the last rotateImage call on top of the base fit; it is never below 1.
     */
    private float scale;
    /**
     * Free rotation in degrees set by rotateImage. extraRotation holds the quarter turns from
     * rotateCropRect and stays within 0, 90, 180 or 270.
     */
    int rotation;
    private int extraRotation;
    Matrix imageMatrix;
    /**
     * Copies that enterCropMode takes before zooming, holding the matrix and bounds from before
     * that zoom.
     */
    Matrix savedMatrix;
    Rect savedCropBounds;

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private ValueAnimator moveAnimator;
    private ValueAnimator rotateAnimator;

    Handler handler;
    Runnable refitRunnable;

    /**
     * Pixels kept free on the left, top and right when enterCropMode fits the selection; the
     * bottom edge stops at the button bar instead.
     */
    int cropMargin = 45;

    int dragMode;
    int dragStartRotation;

    boolean touchEnabled = true;

    private Intent intent;
    private AsyncTask loadTask;

    PointF touchPoint;

    public ImageCropActivity() {
        // The Handler binds to the looper of the constructing thread, which for an activity is the
        // main thread, so refitRunnable posted on it runs on the UI thread.
        handler = new Handler();
        dragMode = 0;
        refitRunnable = new CropRefitRunnable(this);
    }

    private void initAnimators() {
        // Both fade animators share one update listener: show runs from 0 to 1 in 250 ms and hide
        // from 1 to 0 in 150 ms. moveAnimator and rotateAnimator get no values here; setValues is
        // called before each start.
        TimeInterpolator interpolator = new DecelerateInterpolator();
        AnimatorUpdateListener updateListener = new CropFadeUpdateListener(this);
        showAnimator = ValueAnimator.ofFloat(0, 1);
        showAnimator.setInterpolator(interpolator);
        showAnimator.setDuration(250);
        showAnimator.addUpdateListener(updateListener);
        showAnimator.addListener(new CropShowStartListener(this));
        hideAnimator = ValueAnimator.ofFloat(1, 0);
        hideAnimator.setInterpolator(interpolator);
        hideAnimator.setDuration(150);
        hideAnimator.addUpdateListener(updateListener);
        hideAnimator.addListener(new CropHideEndListener(this));
        moveAnimator = new ValueAnimator();
        moveAnimator.setInterpolator(interpolator);
        moveAnimator.setDuration(250);
        moveAnimator.addUpdateListener(new CropMatrixUpdateListener(this));
        moveAnimator.addListener(new CropAnimStateListener(this));
        rotateAnimator = new ValueAnimator();
        rotateAnimator.setInterpolator(interpolator);
        rotateAnimator.setDuration(300);
        rotateAnimator.addUpdateListener(new CropRotateUpdateListener(this));
        rotateAnimator.addListener(new CropRestoreAnimListener(this));
    }

    /**
     * First undoes the previous rotation and zoom about the crop center, returning imageMatrix to
     * the unrotated base fit so that turns do not pile up.
     */
    void rotateImage(int newRotation) {
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();

        Matrix matrix = new Matrix();
        matrix.postRotate(-rotation, centerX, centerY);
        matrix.postScale(1 / scale, 1 / scale, centerX, centerY);
        imageMatrix.postConcat(matrix);
        RectF imageRect = new RectF(imageBounds);
        imageMatrix.mapRect(imageRect);

        matrix = new Matrix();
        matrix.postRotate(newRotation, centerX, centerY);
        RectF rotatedCropRect = new RectF(cropRect);
        matrix.mapRect(rotatedCropRect);

        // Smallest zoom, at least 1, at which the unrotated image rect reaches every side of the
        // bounding box of the crop turned by newRotation. Each ratio compares a crop edge's
        // distance from the center with the image edge's. Example: a 200-wide crop turned 45
        // degrees has a half-width of about 141, and against an image half-width of 120 that side
        // needs 141/120 ≈ 1.18.
        float newScale = Math.max(1, Math.max(Math.max(
            (rotatedCropRect.right - centerX) / (imageRect.right - centerX), (centerX - rotatedCropRect.left) / (centerX - imageRect.left)),
            Math.max((rotatedCropRect.bottom - centerY) / (imageRect.bottom - centerY), (centerY - rotatedCropRect.top)
                    / (centerY - imageRect.top))));
        matrix.postScale(newScale, newScale, centerX, centerY);
        rotation = newRotation;
        scale = newScale;
        imageMatrix.postConcat(matrix);
        imageView.setImageMatrix(imageMatrix);
    }

    private void loadImage(Uri source) {
        sourceUri = source;
        // Decoding runs off the UI thread in an AsyncTask, and loadTask is kept so that onDestroy
        // can cancel it.
        loadTask = new SourceBitmapLoadTask(this).execute(new Uri[] { sourceUri });
    }

    /**
     * Every failure ends the screen with whatever result was last set, which is RESULT_CANCELED
     * from onCreate unless it was replaced.
     */
    void showError(Exception e) {
        System.out.println(e);
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        finish();
    }

    void hideCrop(boolean animation) {
        // Does nothing while the overlay is INVISIBLE. Cancelling showAnimator stops a
        // half-finished fade-in. Without animation, end() jumps hideAnimator straight to its final
        // value of 0.
        if (cropView.getVisibility() != View.INVISIBLE) {
            showAnimator.cancel();
            if (animation)
                hideAnimator.start();
            else
                hideAnimator.end();
        }
    }

    final void enterCropMode() {
        // The fitting area is inset by cropMargin and ends above the button bar. scaleFactor is
        // the smaller ratio, so the aspect ratio is kept. Example: a 1080x1920 view with a
        // 150-pixel bar gives a 990x1725 area, and a 500x500 crop scales by min(1.98, 3.45) = 1.98
        // to 990x990.
        Rect displayBounds = new Rect(cropMargin, cropMargin, imageView.getWidth() - cropMargin, imageView.getHeight()
                - buttonBar.getHeight());
        float centerX = displayBounds.centerX();
        float centerY = displayBounds.centerY();
        float areaWidth = displayBounds.width();
        float areaHeight = displayBounds.height();
        float cropWidth = cropRect.width();
        float cropHeight = cropRect.height();
        float scaleFactor = Math.min(areaWidth / cropWidth, areaHeight / cropHeight);
        float deltaX = centerX - cropRect.centerX();
        float deltaY = centerY - cropRect.centerY();
        Matrix matrix = new Matrix();
        matrix.postTranslate(deltaX, deltaY);
        matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
        RectF newCropRect = new RectF(cropRect);
        matrix.mapRect(newCropRect);
        circularDial.setOrientation(1);
        circularDial.setRadius(displayBounds.width() / 2);
        // Height the dial needs, read after its orientation and radius are set.
        int scaleHeight = circularDial.computeInset(90);

        // If the room below the fitted crop is smaller than the dial's height, the area loses
        // scaleHeight at the bottom and the fit is repeated; centerX does not change because only
        // the bottom moved. In the example the crop ends at 1402.5, leaving 367.5 pixels above the
        // area's bottom at 1770.
        if (displayBounds.bottom - newCropRect.bottom < scaleHeight) {
            displayBounds.bottom = displayBounds.bottom - scaleHeight;
            centerY = displayBounds.centerY();
            areaWidth = displayBounds.width();
            areaHeight = displayBounds.height();
            cropWidth = cropRect.width();
            cropHeight = cropRect.height();
            scaleFactor = Math.min(areaWidth / cropWidth, areaHeight / cropHeight);
            deltaX = centerX - cropRect.centerX();
            deltaY = centerY - cropRect.centerY();
            matrix = new Matrix();
            matrix.postTranslate(deltaX, deltaY);
            matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
            newCropRect = new RectF(cropRect);
            matrix.mapRect(newCropRect);
        }

        savedCropBounds = new Rect(this.displayBounds);
        savedMatrix = new Matrix(imageMatrix);

        cropRect = newCropRect;

        // From here the field displayBounds follows the zoomed selection, while the local
        // displayBounds still gives the dial's horizontal span.
        cropRect.roundOut(this.displayBounds);
        imageMatrix.postConcat(matrix);

        circularDial.setDrawBounds(new RectF(displayBounds.left, this.displayBounds.bottom, displayBounds.right,
                scaleHeight + this.displayBounds.bottom));

        cropView.setCropRect(new RectF(cropRect));
        cropView.setDrawGridLines(true);

        // Single-value holders run from 0 to each offset, and scale runs from 1 to scaleFactor.
        // imageMatrix already holds the final transform at this point.
        moveAnimator
                .setValues(PropertyValuesHolder.ofFloat("translateX", deltaX), PropertyValuesHolder.ofFloat("translateY", deltaY),
                        PropertyValuesHolder.ofFloat("scale", 1f, scaleFactor));

        AnimatorSet set = new AnimatorSet();
        // The zoom plays first, and the overlay fades in only after it ends.
        set.playSequentially(new Animator[] { moveAnimator, showAnimator });
        set.start();
    }

    final void rotateCropRect() {
        // Gives the selection a quarter turn clockwise and fits it into the whole area above the
        // bar, with no margins. Width and height are swapped in scaleFactor because the turn swaps
        // them. Example: a 990x600 crop in a 1080x1770 area scales by min(1.8, 1.79) ≈ 1.79.
        hideCrop(true);
        Rect displayBounds = new Rect(0, 0, imageView.getWidth(), imageView.getHeight() - buttonBar.getHeight());
        float centerX = displayBounds.centerX();
        float centerY = displayBounds.centerY();
        float areaWidth = displayBounds.width();
        float areaHeight = displayBounds.height();
        float cropHeight = cropRect.height();
        float cropWidth = cropRect.width();
        float scaleFactor = Math.min(areaWidth / cropHeight, areaHeight / cropWidth);
        float deltaX = centerX - cropRect.centerX();
        float deltaY = centerY - cropRect.centerY();

        // Snapshot of only the selected region, in view coordinates. Shown with an identity matrix
        // and no clip, it lines up pixel for pixel with what was on screen before.
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.clipRect(cropRect);
        canvas.drawBitmap(sourceBitmap, imageMatrix, null);
        imageView.setImageBitmap(bitmap);
        imageView.setImageMatrix(null);
        imageView.setClipBounds(null);

        Matrix matrix = new Matrix();
        matrix.postTranslate(deltaX, deltaY);
        matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
        matrix.postRotate(90, centerX, centerY);
        // cropRect is mapped in place and imageMatrix gets the same transform, so imageMatrix
        // still maps source pixels onto the new selection.
        matrix.mapRect(cropRect);
        cropRect.roundOut(this.displayBounds);
        imageMatrix.postConcat(matrix);
        // Quarter turns are counted modulo 360, so 270 plus 90 wraps to 0.
        extraRotation = (extraRotation + 90) % 360;

        rotateAnimator.setValues(PropertyValuesHolder.ofFloat("translateX", deltaX), PropertyValuesHolder.ofFloat("translateY", deltaY),
                PropertyValuesHolder.ofFloat("scale", 1f, scaleFactor), PropertyValuesHolder.ofFloat("rotate", 90));
        rotateAnimator.start();
    }

    final Bitmap buildOutputBitmap() {
        // Maps the selection back to source pixels and draws that region into a new ARGB_8888
        // bitmap. Rotations are removed about the center of displayBounds before inverting, so
        // destCropRect has the selection's size in source pixels rather than the box around a
        // turned rectangle. sourceScale is then source pixels per view pixel.
        float sourceScale;
        boolean scaleUpIfNeeded = this.getIntent().getBooleanExtra("scaleUpIfNeeded", false);
        // try to return the source bitmap if possible
        if ((!scaleUpIfNeeded) && (rotation == 0 && extraRotation == 0)) {
            RectF mappedCropRect = new RectF(imageBounds);
            imageMatrix.mapRect(mappedCropRect);
            // Only an exact float match with the mapped image bounds returns the source bitmap
            // itself instead of a new one.
            if (mappedCropRect.equals(cropRect))
                return sourceBitmap;
        }
        Bitmap newBitmap;
        float centerX = displayBounds.centerX();
        float centerY = displayBounds.centerY();
        Matrix matrix = new Matrix(imageMatrix);
        matrix.postRotate(-rotation, centerX, centerY);
        matrix.postRotate(-extraRotation, centerX, centerY);
        matrix.invert(matrix);
        RectF destCropRect = new RectF(cropRect);
        matrix.mapRect(destCropRect);

        // Example: a selection 900 view pixels wide covering 1800 source pixels gives sourceScale
        // 2 and an 1800-pixel-wide output.
        sourceScale = destCropRect.width() / cropRect.width();
        // The drawing matrix starts again from the full imageMatrix, rotations included, so the
        // output is turned as it appears on screen.
        matrix.set(imageMatrix);
        // With scaleUpIfNeeded and sourceScale below 1, the output is scaled up to the crop's
        // on-screen size. Otherwise it takes the source-pixel size. The int casts truncate
        // fractions.
        if (sourceScale < 1 && scaleUpIfNeeded) {
            newBitmap = Bitmap.createBitmap((int) cropRect.width(), (int) cropRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            matrix.postTranslate(-cropRect.left, -cropRect.top);
            canvas.drawBitmap(sourceBitmap, matrix, null);
        } else {
            newBitmap = Bitmap.createBitmap((int) destCropRect.width(), (int) destCropRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            // Puts the selection's top-left corner at the origin, then converts view pixels to
            // source pixels.
            matrix.postTranslate(-cropRect.left, -cropRect.top);
            matrix.postScale(sourceScale, sourceScale, 0, 0);
            canvas.drawBitmap(sourceBitmap, matrix, null);
        }
        return newBitmap;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Resets rotation and zoom, then fits the bitmap centred, keeping its aspect ratio and
        // possibly enlarging it. It reads view sizes, which are 0 before layout. Example:
        // 4000x3000 in a 1080x1770 area scales by min(0.27, 0.59) = 0.27 to 1080x810.
        sourceBitmap = bitmap;
        imageBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotation = 0;
        circularDial.setDegree(0);
        scale = 1f;
        extraRotation = 0;
        imageView.setImageBitmap(bitmap);
        Rect displayBounds = new Rect(0, 0, imageView.getWidth(), imageView.getHeight() - buttonBar.getHeight());
        float areaWidth = displayBounds.width();
        float areaHeight = displayBounds.height();
        float imageWidth = imageBounds.width();
        float imageHeight = imageBounds.height();
        float scaleFactor = Math.min(areaWidth / imageWidth, areaHeight / imageHeight);
        float centerX = displayBounds.centerX();
        float centerY = displayBounds.centerY();
        imageMatrix = new Matrix();
        imageMatrix.postTranslate(centerX - imageBounds.centerX(), centerY - imageBounds.centerY());
        imageMatrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
        RectF mappedImageBound = new RectF(imageBounds);
        imageMatrix.mapRect(mappedImageBound);
        // displayBounds and the view's clip become the displayed image rect rounded outwards, and
        // the first selection covers all of it.
        this.displayBounds = new Rect();
        mappedImageBound.roundOut(this.displayBounds);
        imageView.setClipBounds(this.displayBounds);
        imageView.setImageMatrix(imageMatrix);
        cropRect = new RectF(this.displayBounds);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While touchEnabled is false, every touch is swallowed here before any view sees it.
        if (!touchEnabled)
            return false;
        else
            return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        cropView = (CropView) findViewById(R.id.crop_view);
        cropView.setVisibility(View.INVISIBLE);
        imageView = (ImageView) findViewById(R.id.image_view);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(new CropTouchListener(this));
        circularDial = (CircularDial) findViewById(R.id.circular_dial);
        circularDial.setVisibility(View.INVISIBLE);

        buttonBar = (ViewGroup) findViewById(R.id.buttonbar);

        cropButton = (ImageButton) findViewById(R.id.crop_button);
        cropButton.setOnClickListener(new EnterCropClickListener(this));
        rotateButton = (ImageButton) findViewById(R.id.rotate_button);
        rotateButton.setOnClickListener(new RotateCropClickListener(this));
        resetButton = (Button) findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new ResetCropClickListener(this));
        cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new CropCancelClickListener(this));
        doneButton = (ImageButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new SaveCropClickListener(this));

        initAnimators();

        intent = this.getIntent();
        // Without intent data nothing is loaded, and the state that setSourceBitmap creates never
        // exists.
        if (intent.getData() != null)
            loadImage(intent.getData());

        // Cancelled is the default result until a later setResult replaces it.
        setResult(RESULT_CANCELED, new Intent());
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null)
            loadTask.cancel(false);
        if (sourceUri != null)
            sourceUri = null;
        if (sourceBitmap != null)
            sourceBitmap.recycle();
        // Drops a pending refitRunnable so it cannot run after destruction.
        handler.removeCallbacks(refitRunnable);
        super.onDestroy();
    }
}
