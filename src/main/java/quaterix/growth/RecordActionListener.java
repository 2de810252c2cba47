/*
 * Callbacks from a RecordViewHolder to its owner. The boolean ones report whether the action was
 * handled, and only then does the holder change its views or vibrate.
 */
package quaterix.growth;

import android.view.MotionEvent;

public interface RecordActionListener {
    void onImageClick(RecordViewHolder recordViewHolder, int index);

    boolean onImageDelete(RecordViewHolder recordViewHolder, int index);

    boolean onImageLongPress(RecordViewHolder recordViewHolder, MotionEvent motionEvent);

    void toggleSound(RecordViewHolder recordViewHolder);
}
