package quaterix.growth.widget;

import android.view.View;

/**
 * Told when a MultiToggleImageButton's state is set, by a click or by setState.
 */
public interface OnStateChangeListener {
    void onStateChanged(View view, int state);
}
