/*
 * Positive-button handler that calls fertilizeAll on the owning click listener's main activity,
 * ignoring the dialog and the button arguments.
 */
package quaterix.growth;

import android.content.DialogInterface;

class FertilizeAllConfirmListener implements DialogInterface.OnClickListener {
    final FertilizeAllClickListener owner;

    FertilizeAllConfirmListener(FertilizeAllClickListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.owner.activity.fertilizeAll();
    }
}
