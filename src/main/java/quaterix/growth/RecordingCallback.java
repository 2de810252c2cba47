/*
 * Reports how a recording ended and its length in milliseconds.
 */
package quaterix.growth;

public interface RecordingCallback {

    void onCancelled(long duration);

    void onStopped(boolean success, long duration);
}
