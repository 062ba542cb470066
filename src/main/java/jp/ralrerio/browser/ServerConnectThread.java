package jp.ralrerio.browser;

/**
 * Runs requestSession off the UI thread, then hands the outcome to the UI thread as a
 * LaunchResultRunnable.
 */
public class ServerConnectThread extends Thread
{
    /**
     * コンストラクタ
     * @param activity アクティビティ
     * @param thisActivity このアクティビティ
     * @param url セッション作成APIのリクエストURL
     * @param startTime 処理の開始時間
     * @param mode 処理モード
     */
    ServerConnectThread(GCBrowserActivity activity, GCBrowserActivity thisActivity, String url, long startTime, int mode)
    {
        super();
        activity_ = activity;
        browser_ = thisActivity;
        url_ = url;
        startTime_ = startTime;
        mode_ = mode;
    }

    /**
     * スレッドの処理
     */
    @Override
    public void run()
    {
        // Only 0 or 1 is passed, so the error text comes from activity_.errorCode and not from
        // this value.
        LaunchResultRunnable task;

        //セッション作成
        boolean result = activity_.requestSession(url_, startTime_, mode_);
        //リクエストの結果によりUIスレッドへ処理を通知
        if(result)
        {
            //成功
            task = new LaunchResultRunnable(this, 0);
        }else
        {
            //失敗
            task = new LaunchResultRunnable(this, 1);
        }
        //UIスレッドへ処理を通知
        browser_.runOnUiThread(task);
    }
    /** アクティビティ */
    final GCBrowserActivity activity_;
    /** このアクティビティ */
    GCBrowserActivity browser_;
    /** セッション作成APIのリクエストURL */
    String url_;
    /** 処理の開始時間 */
    private long startTime_;
    /** 処理モード */
    int mode_;
}
