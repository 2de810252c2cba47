/*
 * Click handler that shows a confirmation dialog. Its positive button, tinted with the repot
 * color, calls the main activity's repotAll through RepotAllConfirmListener.
 */
package quaterix.growth;

import android.view.View;

import quaterix.growth.succulent.R;

class RepotAllClickListener implements View.OnClickListener {
    final MainActivity activity;

    RepotAllClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        new AlertDialogBuilder(this.activity, 1).setPositiveButton(R.string.action_repot_all_message, this.activity.getResources().getColor(R.color.action_repot), new RepotAllConfirmListener(this)).setNegativeButton(R.string.action_cancel, null).show();
    }
}
