/*
 * Turns a long press on a record row's date or day-count text into onImageLongPress on the row's
 * listener. It does nothing while no listener is set.
 */
package quaterix.growth;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

class LongPressListener extends GestureDetector.SimpleOnGestureListener {
    final RecordViewHolder holder;

    LongPressListener(RecordViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (holder.listener != null) {
            // The event's y is moved to half the date text's height and x is kept, e.g. y becomes
            // 24 for a 48 px tall text.
            e.setLocation(e.getX(), (float) (holder.dateText.getHeight() / 2));
            if (holder.listener.onImageLongPress(holder, e)) {
                // Haptic feedback only when the listener handled the press.
                holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        }
    }
}
