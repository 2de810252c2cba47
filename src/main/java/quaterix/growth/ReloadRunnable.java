package quaterix.growth;

class ReloadRunnable implements Runnable {
    final MainActivity activity;

    ReloadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only closes the create drawer, on whatever thread runs this.
        activity.createViewDrawer.collapse();
    }
}
