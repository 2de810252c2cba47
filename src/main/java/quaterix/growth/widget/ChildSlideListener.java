/*
 * Animation listener that fades and slides the drawer's children in step with its animation. Each
 * visible child gets the animated value as its alpha and is moved along the drawer's axis by a
 * running offset, scaled by one minus that value, so it sits in place at value 1. The child at the
 * anchored end is never touched. Children marked GONE are not moved and add nothing to the offset.
 */
package quaterix.growth.widget;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

class ChildSlideListener implements ValueAnimator.AnimatorUpdateListener {
    final ViewDrawer drawer;

    ChildSlideListener(ViewDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float v = (Float) valueAnimator.getAnimatedValue();

        int width = drawer.getWidth();
        int height = drawer.getHeight();

        int paddingLeft = drawer.getPaddingLeft();
        int paddingRight = drawer.getPaddingRight();
        int paddingTop = drawer.getPaddingTop();
        int paddingBottom = drawer.getPaddingBottom();

        // Fade and slide the children, skipping the toggle child at the anchored end
        int translation = 0;
        // Without right or bottom gravity, child 0 stays put and the others shift toward the start
        // edge with negative translations. Otherwise the last child stays, and the rest, walked
        // from the end, shift with positive translations.
        if ((drawer.gravity & Gravity.RIGHT) != Gravity.RIGHT && (drawer.gravity & Gravity.BOTTOM) != Gravity.BOTTOM) {
            for (int i = 1; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    child.setAlpha((Float) valueAnimator.getAnimatedValue());
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();

                    if (drawer.getOrientation() == LinearLayout.VERTICAL) {
                        // The offset adds each visible child's spare cross-axis space to that of
                        // the children before it, so farther children travel further. For example,
                        // width 100, no padding and child widths 40 then 60 give offsets 60 and
                        // 100, which at v 0.5 become translations of -30 and -50.
                        translation += width - paddingLeft - paddingRight - childWidth;
                        child.setTranslationY(-translation * (1 - v));
                    } else {
                        translation += height - paddingTop - paddingBottom - childHeight;
                        child.setTranslationX(-translation * (1 - v));
                    }
                }
            }
        } else {
            for (int i = drawer.getChildCount() - 2; i >= 0; i--) {
                View child = drawer.getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    child.setAlpha(v);
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();

                    if (drawer.getOrientation() == LinearLayout.VERTICAL) {
                        translation += width - paddingLeft - paddingRight - childWidth;
                        child.setTranslationY(translation * (1 - v));
                    } else {
                        translation += height - paddingTop - paddingBottom - childHeight;
                        child.setTranslationX(translation * (1 - v));
                    }
                }
            }
        }
    }
}
