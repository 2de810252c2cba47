/*
 * Positive-button handler that calls repotAll on the owning click listener's main activity,
 * ignoring its arguments.
 */
package quaterix.growth;

import android.content.DialogInterface;

class RepotAllConfirmListener implements DialogInterface.OnClickListener {
    final RepotAllClickListener owner;

    RepotAllConfirmListener(RepotAllClickListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.owner.activity.repotAll();
    }
}
