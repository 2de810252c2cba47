package quaterix.growth;

/**
 * Callback for the host. Durations are in milliseconds.
 */
public abstract interface RecordingCallback {

    public abstract void onCancelled(long l);

    public abstract void onStopped(boolean success, long duration);
}
