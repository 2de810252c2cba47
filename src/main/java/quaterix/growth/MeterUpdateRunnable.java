/*
 * Posted runnable that calls the fragment's updateMeter, which re-posts it while a recorder
 * exists.
 */
package quaterix.growth;

class MeterUpdateRunnable implements Runnable {
    final AudioRecorderFragment fragment;

    MeterUpdateRunnable(AudioRecorderFragment fragment)
    {
        this.fragment = fragment;
    }

    public void run()
    {
        this.fragment.updateMeter();
    }
}
