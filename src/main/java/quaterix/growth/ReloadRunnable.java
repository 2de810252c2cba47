package quaterix.growth;

class ReloadRunnable implements Runnable {
    final MainActivity activity;

    ReloadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only triggers listLoader.reload, on whatever thread runs this.
        activity.listLoader.reload();
    }
}
