/*
 * Maps touches on the recorder area to the fragment's controls. Pressing starts, lifting stops or
 * cancels, and a cancelled gesture cancels. Dragging outside the view pauses until the finger
 * comes back.
 */
package quaterix.growth;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class RecordTouchListener implements View.OnTouchListener {
    final AudioRecorderFragment fragment;

    RecordTouchListener(AudioRecorderFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.fragment.startRecording();
            return true;

        case MotionEvent.ACTION_UP:
            // Lifting while paused outside the view, or after a failed start, cancels instead, so
            // the file is discarded.
            if (this.fragment.recording) {
                this.fragment.stopRecording();
            } else {
                this.fragment.cancelRecording();
            }

            return true;

        // A parent taking the gesture over, e.g. for a scroll, cancels the recording.
        case MotionEvent.ACTION_CANCEL:
            this.fragment.cancelRecording();
            return true;

        case MotionEvent.ACTION_MOVE:

            // Moving the finger out of the view pauses, moving back in resumes
            Rect rect = new Rect();
            // The local visible rect uses the view's own coordinates, the same frame as the
            // event's getX and getY.
            view.getLocalVisibleRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                if (!this.fragment.recording) {
                    this.fragment.resumeRecording();
                }
            } else if (this.fragment.recording) {
                this.fragment.pauseRecording();
            }

            return true;
        }

        // Other actions aren't consumed.
        return false;
    }
}
