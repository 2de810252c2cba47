/*
 * Turns each animated fraction into the overlay paint's 0 to 255 alpha, so 0.75 becomes 191, then
 * invalidates so onDraw uses the new value.
 */
package quaterix.growth.view;

import android.animation.ValueAnimator;

/**
 * Animator update listener for the alpha value of a CaptureAnimationOverlay.
 */
class OverlayAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    final CaptureAnimationOverlay overlay;

    OverlayAlphaListener(CaptureAnimationOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        overlay.paint.setAlpha((int) ((Float) animator.getAnimatedValue() * 255));
        overlay.invalidate();
    }
}
