/*
 * On each timer tick, posts an ActivityTask built from this task to activity_.handler, moving the
 * work off the Timer's thread.
 */
package jp.ralrerio.browser;

import java.util.TimerTask;

class PostToUiTimerTask extends TimerTask
{
    /**
     * コンストラクタ
     * @param activity アクティビティ
     */
    PostToUiTimerTask(GCBrowserActivity activity)
    {
        super();
        activity_ = activity;
    }

    /**
     * UIスレッドへ処理を渡す
     */
    @Override
    public void run()
    {
        activity_.handler.post(new ActivityTask(this));
    }
    /** アクティビティ */
    final GCBrowserActivity activity_;
}
