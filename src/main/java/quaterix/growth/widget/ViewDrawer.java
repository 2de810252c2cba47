package quaterix.growth.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A strip of buttons that folds into its toggle child. The toggle is the first child, or the last
 * one when the gravity is right or bottom; clicking it expands or collapses the strip. Collapsed,
 * the other children are faded out and the background shrinks to the toggle's end. The strip
 * starts collapsed.
 */
public class ViewDrawer extends LinearLayout {
    private static final int DURATION = 300;

    /**
     * The gravity given to setGravity, which LinearLayout also calls for android:gravity. It has
     * no initializer, so the value set while the superclass constructor runs is kept.
     */
    int gravity;
    boolean expanded;
    /**
     * Runs from 0 (collapsed) to 1 (expanded).
     */
    private ValueAnimator animator;

    public ViewDrawer(Context context) {
        super(context);
    }

    public ViewDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        this.gravity = gravity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View toggle = getToggle();
        if (toggle != null) {
            toggle.setOnClickListener(new ToggleClickListener(this));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applies the current state at the new size. The zero-length animation updates once now
        // and once more on the next frame, after the first draw has reset the background bounds.
        if (changed && (animator == null || !animator.isRunning())) {
            animateTo(expanded ? 1.0F : 0.0F, 0);
        }
    }

    /**
     * The first draw after a resize resets the background to full size; the state is applied
     * again at once, so the next draw shows it.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBackground() == null ? null : getBackground().copyBounds();
        super.draw(canvas);
        if (bounds != null && !bounds.equals(getBackground().getBounds()) && (animator == null || !animator.isRunning())) {
            animateTo(expanded ? 1.0F : 0.0F, 0);
        }
    }

    /**
     * While collapsed, only the toggle takes touches; the rest pass through to the views below.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!expanded && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View toggle = getToggle();
            int x = (int) event.getX();
            int y = (int) event.getY();
            return toggle == null || x < toggle.getLeft() || x >= toggle.getRight() || y < toggle.getTop() || y >= toggle.getBottom();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Opens the strip. Does nothing when it is already open.
     */
    public void open() {
        expand();
    }

    void expand() {
        if (!expanded) {
            expanded = true;
            animateTo(1.0F, DURATION);
        }
    }

    /**
     * Folds the strip into its toggle. Does nothing when it is already collapsed.
     */
    public void collapse() {
        if (expanded) {
            expanded = false;
            animateTo(0.0F, DURATION);
        }
    }

    private View getToggle() {
        boolean atEnd = (gravity & Gravity.RIGHT) == Gravity.RIGHT || (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
        return getChildAt(atEnd ? getChildCount() - 1 : 0);
    }

    /**
     * Animates to the given value, starting where a running animation has got to.
     */
    private void animateTo(float value, long duration) {
        float start = 1.0F - value;
        if (animator != null) {
            if (animator.isRunning()) {
                start = (Float) animator.getAnimatedValue();
            }
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(start, value);
        animator.setDuration(duration);
        animator.addUpdateListener(new BackgroundBoundsListener(this));
        animator.addUpdateListener(new ChildSlideListener(this));
        animator.start();
    }
}
