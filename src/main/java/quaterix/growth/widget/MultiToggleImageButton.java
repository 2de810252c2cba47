package quaterix.growth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that steps through its states on each click, showing each state's drawable.
 * The states' drawables are the array that android:entries names, e.g.
 * android:entries="@array/camera_flash_icons" holding one drawable per state. Starts at state 0.
 */
public class MultiToggleImageButton extends ImageButton {
    private OnStateChangeListener onStateChangeListener;
    /**
     * Drawable resource of each state; empty when android:entries is not given.
     */
    private int[] imageIds;
    private int state;

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        int arrayId = attributes.getResourceId(0, 0);
        attributes.recycle();
        if (arrayId != 0) {
            TypedArray images = getResources().obtainTypedArray(arrayId);
            imageIds = new int[images.length()];
            for (int i = 0; i < imageIds.length; i++) {
                imageIds[i] = images.getResourceId(i, 0);
            }
            images.recycle();
        } else {
            imageIds = new int[0];
        }
        if (imageIds.length > 0) {
            setImageResource(imageIds[0]);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Shows the state and tells the listener, even when the state is unchanged. A negative index,
     * or one past the last state, is ignored.
     */
    public void setState(int state) {
        if (state < 0 || imageIds.length > 0 && state >= imageIds.length) {
            return;
        }
        this.state = state;
        if (imageIds.length > 0) {
            setImageResource(imageIds[state]);
        }
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(this, state);
        }
    }

    /**
     * Moves to the next state, wrapping to 0 after the last, before the click is reported.
     */
    @Override
    public boolean performClick() {
        if (imageIds.length > 0) {
            setState((state + 1) % imageIds.length);
        }
        return super.performClick();
    }
}
