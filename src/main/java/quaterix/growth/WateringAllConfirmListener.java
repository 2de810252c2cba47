package quaterix.growth;

import android.content.DialogInterface;

/**
 * Positive-button handler for the water-all confirmation; waterAll runs only after the user
 * confirms.
 */
class WateringAllConfirmListener implements DialogInterface.OnClickListener {
    final WateringAllClickListener owner;

    WateringAllConfirmListener(WateringAllClickListener paramWateringAllClickListener)
    {
        this.owner = paramWateringAllClickListener;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.owner.activity.waterAll();
    }
}
