package quaterix.growth;

import android.content.DialogInterface;

/**
 * Confirm handler for the worm-all dialog; reaches the activity through its owning click listener.
 */
class WormAllConfirmListener implements DialogInterface.OnClickListener {
    final WormAllClickListener owner;

    WormAllConfirmListener(WormAllClickListener paramWormAllClickListener)
    {
        this.owner = paramWormAllClickListener;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.owner.activity.wormAll();
    }
}
