/*
 * Brings the result of a ServerConnectThread session request back to the UI thread. Both branches
 * close the progress dialog first. Result 0 starts streaming on owner.browser_, passing true only
 * when owner.mode_ is 1. Any other result shows an error dialog whose second line is chosen from
 * activity_.errorCode.
 */
package jp.ralrerio.browser;

class LaunchResultRunnable extends ActivityTask
{
    /**
     * コンストラクタ
     * @param thread 呼び出し元のスレッド
     * @param result セッション作成結果. 0:成功 それ以外:失敗
     */
    public LaunchResultRunnable(ServerConnectThread thread, int result)
    {
        // The base gets null as its second argument; everything this task needs is read through
        // owner.
        super(thread, null);
        owner = thread;
        index = result;
    }

    /**
     * Runnableの処理
     */
    @Override
    public void run()
    {
        switch (index)
        {
            case 0:
                //プログレスダイアログを閉じる
                owner.activity_.showProgress(false);
                //成功
                if(owner.mode_ == 1) {
                    GCBrowserActivity.startStreaming(owner.browser_, owner.url_, true);
                }else{
                    GCBrowserActivity.startStreaming(owner.browser_, owner.url_, false);
                }
                break;
            default:
                //プログレスダイアログを閉じる
                owner.activity_.showProgress(false);

                int errorCode = owner.activity_.errorCode;
                String message1 = owner.activity_.activityRef.getResources().getString(R.string.connect_fail);
                String message2 = null;

                // Example: errorCode 102 picks connect_fail_license_server, 2 picks alt_check1,
                // and every other value picks alt_check2.
                if (errorCode == 102)
                {
                    message2 = owner.activity_.activityRef.getResources().getString(R.string.connect_fail_license_server);
                } else if (errorCode == 2) {
                    message2 = owner.activity_.activityRef.getResources().getString(R.string.alt_check1);
                }else{
                    message2 = owner.activity_.activityRef.getResources().getString(R.string.alt_check2);
                }

                owner.browser_.showErrorDialog(message1, message2);
                break;
        }
    }
    /** セッション作成結果. 0:成功 それ以外:失敗 */
    public final int index;

    final ServerConnectThread owner;
}
