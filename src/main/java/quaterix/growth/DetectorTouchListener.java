/*
 * Sends every touch on a record row's date and day-count texts to a GestureDetector. It always
 * returns true to consume the event, so the detector sees the whole gesture up to a long press.
 */
package quaterix.growth;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class DetectorTouchListener implements View.OnTouchListener {
    final RecordViewHolder holder;
    final GestureDetector detector;

    DetectorTouchListener(RecordViewHolder holder, GestureDetector detector) {
        this.holder = holder;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
