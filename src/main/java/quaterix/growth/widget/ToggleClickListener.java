/*
 * On each click, a drawer whose expanded flag is set is collapsed, and any other drawer is
 * expanded.
 */
package quaterix.growth.widget;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ViewDrawer drawer;

    ToggleClickListener(ViewDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        if (drawer.expanded) {
            drawer.collapse();
        } else {
            drawer.expand();
        }
    }
}
