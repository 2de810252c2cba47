/*
 * Click handler that shows a confirmation dialog. Its positive button, tinted with the worm color,
 * calls the main activity's wormAll through WormAllConfirmListener.
 */
package quaterix.growth;

import android.view.View;

import quaterix.growth.succulent.R;

class WormAllClickListener implements View.OnClickListener {
    final MainActivity activity;

    WormAllClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        new AlertDialogBuilder(this.activity, 1).setPositiveButton(R.string.action_worm_all_message, this.activity.getResources().getColor(R.color.action_worm), new WormAllConfirmListener(this)).setNegativeButton(R.string.action_cancel, null).show();
    }
}
