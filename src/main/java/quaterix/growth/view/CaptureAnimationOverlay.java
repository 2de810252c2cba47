/*
 * Flashes a white rectangle over the draw bounds by animating the alpha of one shared paint
 * through a two-stage animator set: a 34 ms hold at 0.75, then a 100 ms linear fade to zero.
 * OverlayAlphaListener copies each animated value into that paint and invalidates, while
 * OverlayVisibilityListener shows the view at the start and hides it at the end. setDrawBounds
 * must be called before flash, because onDraw uses the bounds while the set runs.
 */
package quaterix.growth.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * View overlay that shows a brief white flash over its draw bounds.
 */
public class CaptureAnimationOverlay extends View {
    Paint paint = new Paint();

    private AnimatorSet animatorSet;
    private RectF drawBounds;

    public CaptureAnimationOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.WHITE);

        // Both ends are 0.75, so this stage keeps the alpha fixed at 191 (0.75 * 255, truncated)
        // for its whole 34 ms.
        ValueAnimator alphaAnimatorUp = ValueAnimator.ofFloat(0.75f, 0.75f);
        alphaAnimatorUp.setDuration(34);
        OverlayAlphaListener alphaListener = new OverlayAlphaListener(this);
        alphaAnimatorUp.addUpdateListener(alphaListener);

        ValueAnimator alphaAnimatorDown = ValueAnimator.ofFloat(0.75f, 0.0f);
        alphaAnimatorDown.setDuration(100);
        alphaAnimatorDown.addUpdateListener(alphaListener);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        // The hold runs first and the fade follows, so one flash lasts 134 ms in total.
        animatorSet.play(alphaAnimatorUp).before(alphaAnimatorDown);
        animatorSet.addListener(new OverlayVisibilityListener(this));
    }

    public void flash() {
        // A running set is cancelled first, so a second flash restarts from the hold instead of
        // being ignored.
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (animatorSet.isRunning()) {
            canvas.drawRect(drawBounds, paint);
            canvas.clipRect(drawBounds);
        }
    }

    public void setDrawBounds(RectF rect) {
        drawBounds = new RectF(rect);
    }
}
