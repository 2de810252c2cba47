/*
 * Click handler that shows a confirmation dialog. Its positive button, tinted with the fertilize
 * color, calls the main activity's fertilizeAll through FertilizeAllConfirmListener.
 */
package quaterix.growth;

import android.view.View;

import quaterix.growth.succulent.R;

class FertilizeAllClickListener implements View.OnClickListener {
    final MainActivity activity;

    FertilizeAllClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        new AlertDialogBuilder(this.activity, 1).setPositiveButton(R.string.action_fertilize_all_message, this.activity.getResources().getColor(R.color.action_fertilize), new FertilizeAllConfirmListener(this)).setNegativeButton(R.string.action_cancel, null).show();
    }
}
