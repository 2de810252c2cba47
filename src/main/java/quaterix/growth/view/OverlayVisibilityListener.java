/*
 * Sets the overlay's visibility from the animation's lifecycle events.
 */
package quaterix.growth.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the target overlay while its animation runs and hides it afterwards.
 */
class OverlayVisibilityListener extends AnimatorListenerAdapter {
    final CaptureAnimationOverlay overlay;

    OverlayVisibilityListener(CaptureAnimationOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Android's animators also report an end after cancel, so a restarted flash hides the view
        // and then shows it again.
        overlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        overlay.setVisibility(View.VISIBLE);
    }
}
