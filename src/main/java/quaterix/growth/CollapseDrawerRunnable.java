package quaterix.growth;

/**
 * Runnable wrapper so closing the create drawer can be posted or scheduled.
 */
class CollapseDrawerRunnable implements Runnable {
    final MainActivity activity;

    CollapseDrawerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only closes the create drawer, on whatever thread runs this.
        activity.createViewDrawer.collapse();
    }
}
