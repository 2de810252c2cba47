/*
 * Draws a circle of diameter ringSize at the center point and, while animating is set, four short
 * arcs on a smaller concentric circle turned by rotation. startPulse runs a 500 ms animator from 0
 * to 50, and FocusRingUpdateListener writes each value into rotation and invalidates, so the arcs
 * turn through up to 50 degrees. cancelPulse only stops the animator, so the arcs stay at their
 * last angle; hideRing also clears animating and redraws without the arcs. The outer circle is
 * drawn on every onDraw call.
 */
package quaterix.growth.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import quaterix.growth.succulent.R;

/**
 * Ring drawn around a center point, with rotating arcs inside while it is animating.
 */
public class FocusRing extends View {
    /**
     * Rotation of the arcs in degrees; package-visible so the update listener can write it.
     */
    int rotation;

    private boolean animating;
    private int centerX;
    private int centerY;
    private RectF drawBounds;
    private ValueAnimator animator;
    private Paint ringPaint;
    private Paint glowPaint;
    private int ringSize;

    public FocusRing(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringPaint = new Paint();
        glowPaint = new Paint();
        animator = new ValueAnimator();
        ringSize = getResources().getDimensionPixelSize(R.dimen.camera_focus_ring_size);

        ringPaint.setStrokeWidth(getResources().getDimensionPixelSize(
                R.dimen.camera_focus_ring_thickness));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(getResources().getColor(R.color.camera_focus_ring));
        glowPaint.setStrokeWidth(getResources().getDimensionPixelSize(
                R.dimen.camera_focus_ring_thickness) * 1.5f);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setAntiAlias(true);
        glowPaint.setColor(getResources().getColor(R.color.camera_focus_ring));
        animator = ValueAnimator.ofInt(0, 50);
        animator.setDuration(500);
        animator.addUpdateListener(new FocusRingUpdateListener(this));
    }

    public void startPulse() {
        // Cancelling first makes a repeated call restart the turn from 0 instead of continuing.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animating = true;
        animator.start();
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void cancelPulse() {
        if (animator.isRunning()) {
            animator.cancel();
        }
    }

    public void hideRing() {
        if (animator.isRunning()) {
            animator.cancel();
        }
        animating = false;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBounds != null) {
            // The clip is applied before anything is drawn, so both the circle and the arcs are
            // limited to the bounds once they are set.
            canvas.clipRect(drawBounds);
        }
        canvas.drawCircle(centerX, centerY, ringSize / 2.0f, ringPaint);
        if (animating) {
            canvas.save();
            canvas.rotate(rotation, centerX, centerY);
            // Diameter of the arc circle: ringSize 52 gives 20, so the arcs have radius 10 inside
            // a circle of radius 26.
            float glowSize = ringSize / 2.6f;
            RectF glowRect = new RectF(centerX - glowSize / 2.0f,
                    centerY - glowSize / 2.0f,
                    centerX + glowSize / 2.0f, centerY + glowSize / 2.0f);
            for (int i = 0; i < 4; i++) {
                // The arcs start at 12, 102, 192 and 282 degrees and each sweeps 64, leaving gaps
                // of 26; false draws open arcs with no wedge to the center.
                canvas.drawArc(glowRect, i * 90 + 12, 64, false, glowPaint);
            }
            canvas.restore();
        }
    }

    public void setDrawBounds(RectF rectF) {
        drawBounds = new RectF(rectF);
        this.invalidate();
    }
}
