package quaterix.growth;

import android.view.View;

import quaterix.growth.succulent.R;

class WateringAllClickListener implements View.OnClickListener {
    final MainActivity activity;

    WateringAllClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only asks for confirmation. WateringAllConfirmListener is the positive button's listener, and
        // the cancel button gets none.
        new AlertDialogBuilder(activity, 1).setPositiveButton(R.string.action_watering_all_message, activity.getResources().getColor(R.color.action_watering), new WateringAllConfirmListener(this)).setNegativeButton(R.string.action_cancel, null).show();
    }
}
