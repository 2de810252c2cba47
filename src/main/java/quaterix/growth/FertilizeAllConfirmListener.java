package quaterix.growth;

import android.content.DialogInterface;

/**
 * Confirm handler for the fertilize-all dialog; reaches the activity through its owning click
 * listener.
 */
class FertilizeAllConfirmListener implements DialogInterface.OnClickListener {
    final FertilizeAllClickListener owner;

    FertilizeAllConfirmListener(FertilizeAllClickListener paramFertilizeAllClickListener)
    {
        this.owner = paramFertilizeAllClickListener;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.owner.activity.fertilizeAll();
    }
}
