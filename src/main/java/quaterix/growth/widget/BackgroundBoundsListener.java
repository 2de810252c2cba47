/*
 * Animation listener that resizes the drawer's background: at animated value 1 it fills the view,
 * and at 0 it is a square sized by the cross-axis dimension. The edge on the anchored side stays
 * fixed while the opposite edge moves.
 */
package quaterix.growth.widget;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.widget.LinearLayout;

class BackgroundBoundsListener implements ValueAnimator.AnimatorUpdateListener {
    final ViewDrawer drawer;

    BackgroundBoundsListener(ViewDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // v is the share still to shrink, so an animated value of 0.25 gives v 0.75.
        float v = 1.0F - (Float) valueAnimator.getAnimatedValue();
        int width = drawer.getWidth();
        int height = drawer.getHeight();
        int right = width;
        int bottom = height;
        int top = 0;
        int left = 0;
        // Shrink the background towards the side the drawer is anchored to
        if ((drawer.gravity & Gravity.RIGHT) == Gravity.RIGHT || (drawer.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            if (drawer.getOrientation() == LinearLayout.VERTICAL) {
                // With width 100, height 400 and v 0.5, top becomes 150, which leaves a 100 by 250
                // background held at the bottom.
                top = (int) (v * (height - width));
            } else {
                left = (int) (v * (width - height));
            }
        } else {
            if (drawer.getOrientation() == LinearLayout.VERTICAL) {
                bottom = height - (int) (v * (height - width));
            } else {
                right = width - (int) (v * (width - height));
            }
        }

        drawer.getBackground().setBounds(left, top, right, bottom);
        // New bounds alone are not redrawn, so the drawable is invalidated after each update.
        drawer.getBackground().invalidateSelf();
    }
}
