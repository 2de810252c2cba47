package quaterix.growth;

import android.content.DialogInterface;

/**
 * Confirm handler for the repot-all dialog; reaches the activity through its owning listener.
 */
class RepotAllConfirmListener implements DialogInterface.OnClickListener {
    final RepotAllClickListener owner;

    RepotAllConfirmListener(RepotAllClickListener paramRepotAllClickListener)
    {
        this.owner = paramRepotAllClickListener;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.owner.activity.repotAll();
    }
}
