/*
 * Positive-button handler that calls wormAll on the owning click listener's main activity,
 * ignoring its arguments.
 */
package quaterix.growth;

import android.content.DialogInterface;

class WormAllConfirmListener implements DialogInterface.OnClickListener {
    final WormAllClickListener owner;

    WormAllConfirmListener(WormAllClickListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.owner.activity.wormAll();
    }
}
