package quaterix.growth.view;

import android.animation.ValueAnimator;

/**
 * Simple listener that transfers the animation value to the focus ring rotation value.
 */
class FocusRingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FocusRing ring;

    FocusRingUpdateListener(FocusRing ring) {
        this.ring = ring;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast relies on FocusRing building its animator with ofInt. A float animator would
        // make it fail.
        ring.rotation = (Integer) animation.getAnimatedValue();
        ring.invalidate();
    }
}
