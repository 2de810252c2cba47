package quaterix.growth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of camera mode options shown at the top right of the preview.
 */
public class TopRightLinearLayout extends LinearLayout {
    public TopRightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
