package quaterix.growth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Overlay whose first child is a toggle and whose other children are options. The options start
 * hidden; clicking the toggle shows them in its place, and hideOptions brings the toggle back.
 */
public class OverlayToggleLayout extends FrameLayout implements View.OnClickListener {
    private View toggle;

    public OverlayToggleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toggle = getChildAt(0);
        toggle.setOnClickListener(this);
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the options and hides the toggle.
     */
    @Override
    public void onClick(View view) {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        toggle.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the given options and shows the toggle again. Safe to call when they are hidden.
     */
    public void hideOptions(View options) {
        options.setVisibility(View.INVISIBLE);
        toggle.setVisibility(View.VISIBLE);
    }

    /**
     * A toggle that is not clickable cannot show the options.
     */
    public void setToggleClickable(boolean clickable) {
        toggle.setClickable(clickable);
    }
}
