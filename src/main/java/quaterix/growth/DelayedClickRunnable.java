/*
 * Posted with a 400 ms delay by GuidePageFragment.openCreateDrawer. It removes the guide page's
 * view from its parent at once, pops the back stack, then presses and clicks the given button so
 * that button's own click handler runs.
 */
package quaterix.growth;

import android.view.ViewGroup;
import android.widget.ImageButton;

class DelayedClickRunnable implements Runnable {
    final ImageButton button;
    final GuidePageFragment fragment;

    DelayedClickRunnable(GuidePageFragment fragment, ImageButton button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void run() {
        ((ViewGroup) this.fragment.getView().getParent()).removeView(this.fragment.getView());
        this.fragment.getActivity().getFragmentManager().popBackStack();
        this.button.setPressed(true);
        this.button.performClick();
    }
}
