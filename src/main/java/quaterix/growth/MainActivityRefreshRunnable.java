package quaterix.growth;

/**
 * Runnable wrapper so closing the create drawer can be posted or scheduled.
 */
class MainActivityRefreshRunnable implements Runnable
{
  final MainActivity activity;

  MainActivityRefreshRunnable(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void run()
  {
    this.activity.createViewDrawer.collapse();
  }
}
