package jp.ralrerio.browser;

/**
 * Work handed to the start screen's UI thread. The PostToUiTimerTask form asks the handler to load
 * the start page (message 1); the ServerConnectThread form is a base for LaunchResultRunnable.
 */
class ActivityTask implements Runnable
{
    final PostToUiTimerTask timerTask;

    ActivityTask(ServerConnectThread thread, Object unused)
    {
        timerTask = null;
    }

    ActivityTask(PostToUiTimerTask task)
    {
        timerTask = task;
    }

    @Override
    public void run()
    {
        if (timerTask != null)
        {
            timerTask.activity_.handler.sendEmptyMessage(1);
        }
    }
}
