/*
 * Dialog click handler that calls waterAll on the main activity held by its owning
 * WateringAllClickListener, ignoring its arguments.
 */
package quaterix.growth;

import android.content.DialogInterface;

class WateringAllConfirmListener implements DialogInterface.OnClickListener {
    final WateringAllClickListener owner;

    WateringAllConfirmListener(WateringAllClickListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.owner.activity.waterAll();
    }
}
