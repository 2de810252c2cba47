/*
 * Toolbar menu click handler for MainActivity; returning true tells the toolbar the click was
 * consumed.
 */
package quaterix.growth;

import android.view.MenuItem;
import android.widget.Toolbar;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    final MainActivity activity;

    MenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.getItemId();
        return true;
    }
}
