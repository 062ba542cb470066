package jp.ralrerio.pairing;

import android.util.Log;

/**
 * Checks the pairing code off the UI thread, then posts the result back to the activity.
 */
public class PairingThread2 extends Thread {
    final pairingActivity owner;
    private String userId;
    pairingActivity activity;

    public PairingThread2(final pairingActivity activity, final String userId, final pairingActivity owner) {
        super();
        this.owner = activity;
        this.userId = userId;
        this.activity = owner;
        Log.d("PAIRING ", "Paring TASK SETUP");
    }

    @Override
    public void run() {

        PairingResultTask task;
        Log.d("PAIRING ", "Paring TASK");
        boolean isSuccess = pairingActivity.pairingSession.checkPairingCode(userId);
        if (!isSuccess) {
            task = new PairingResultTask(this, PairingResultTask.TASK_ERROR);
        } else {
            task = new PairingResultTask(this, PairingResultTask.TASK_SUCCESS);
        }
        // Dialogs may only be shown from the UI thread, so the result is posted there rather than
        // handled here.
        this.activity.runOnUiThread(task);
    }
}
