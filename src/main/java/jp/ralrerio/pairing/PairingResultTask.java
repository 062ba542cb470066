/*
 * Applies a pairing check's result on the UI thread. A failure shows an error dialog. A success
 * builds the connect URL from the session and starts a PairingThread with the activity's stored
 * user ID, purchase flag and playtime.
 */
package jp.ralrerio.pairing;

import logging.AppLogger;

// 非UI処理結果を反映
class PairingResultTask extends PairingTaskBase {

    // 認証失敗です。
    public static final int TASK_ERROR = 0;
    // 認証成功です。
    public static final int TASK_SUCCESS = 1;

    final PairingCodeCheckThread thread;
    public final int type;

    public PairingResultTask(PairingCodeCheckThread thread, final int type) {
        super(thread);
        this.type = type;
        this.thread = thread;
    }

    @Override
    public void run() {
        switch (type) {
            case TASK_ERROR:
                // check error type
                int status = pairingActivity.pairingSession.getStatus();
                // Status -100 or -101 selects the invalid-code message; any other status gets the
                // general failure message.
                if (status == -100 || status == -101) {
                    thread.activity.showErrorDialog(R.string.pairing_invalid_code);
                } else {
                    thread.activity.showErrorDialog(R.string.pairing_failed);
                }
                break;
            // Every type other than TASK_ERROR is handled as success.
            default:
                // 認証成功時の処理
                String connectUrl = pairingActivity.pairingSession.buildConnectUrl();
                AppLogger.log(connectUrl);

                // The "PREACCESS" preferences are opened with mode 0, the private mode, from the
                // activity that started the check.
                new PairingThread(thread.activity, thread.owner.getSharedPreferences("PREACCESS", 0), connectUrl, pairingActivity.userId, pairingActivity.purchase, pairingActivity.playtime).start();
                break;
        }
    }
}
