/*
 * Checks an entered pairing code off the UI thread through the activity's static pairing session.
 * It then posts a PairingResultTask of the error or success type to the activity's UI thread.
 */
package jp.ralrerio.pairing;

import android.util.Log;

public class PairingCodeCheckThread extends Thread {
    final pairingActivity owner;
    private String code;
    pairingActivity activity;

    public PairingCodeCheckThread(final pairingActivity owner, final String code, final pairingActivity activity) {
        super();
        this.owner = owner;
        this.code = code;
        this.activity = activity;
        Log.d("PAIRING ", "Paring TASK SETUP");
    }

    @Override
    public void run() {

        PairingResultTask task;
        Log.d("PAIRING ", "Paring TASK");
        // pairingSession is created in pairingActivity.onCreate, which must have run before this
        // thread starts.
        boolean isSuccess = pairingActivity.pairingSession.checkPairingCode(code);
        if (!isSuccess) {
            task = new PairingResultTask(this, PairingResultTask.TASK_ERROR);
        } else {
            task = new PairingResultTask(this, PairingResultTask.TASK_SUCCESS);
        }
        // Result handling shows dialogs and starts the next step, so it is handed to the UI
        // thread.
        this.activity.runOnUiThread(task);
    }
}
