/*
 * Handles pairing dialog choices for the pairingActivity held as target. In mode 0, positive
 * starts a PairingThread toward the connect URL, neutral finishes the activity, and negative opens
 * a cancel confirmation whose listener is a mode 1 instance. In mode 1, positive dismisses
 * progress and clears the stored access token and server choice, while negative finishes. The
 * fragment constructor sets mode 2, and in that mode both callbacks do nothing.
 */
package jp.ralrerio.pairing;

import android.content.DialogInterface;
import android.os.Bundle;

import app.pairing.PairingCallback;
import app.pairing.PairingDialogBuilder;
import logging.AppLogger;
import pair.PairPrefs;

class PairingDialogCallback implements PairingCallback
{

    public PairingDialogCallback(pairingActivity activity, int mode)
    {
        super();
        this.mode = mode;

        switch (mode)
        {
        case 0:
            target = activity;
            break;
        case 1:
            target = activity;
            break;
        default:
            target = activity;
            break;
        }
    }

    public PairingDialogCallback(PairingDialogFragment fragment)
    {
        mode = 2;
        // Mode 2 holds a fragment, so the pairingActivity casts in the mode 0 and 1 branches are
        // never reached for it.
        target = fragment;
    }

    public final int mode;
    final Object target;

    @Override
    public void onChoiceSelected(String tag, Bundle bundle, int id, boolean flag)
    {
        switch (mode)
        {
        case 0:
            if (id == DialogInterface.BUTTON_POSITIVE)
            {
                String connectUrl = pairingActivity.pairingSession.buildConnectUrl();
                AppLogger.log(connectUrl);
                // The thread takes its user data from static pairingActivity fields and the
                // "PREACCESS" preferences opened in private mode, and later posts its own outcome
                // back to this activity.
                PairingThread thread = new PairingThread(((pairingActivity) target).self, ((pairingActivity) target).getSharedPreferences("PREACCESS", 0),
                        connectUrl, pairingActivity.userId, pairingActivity.purchase, pairingActivity.playtime);
                thread.start();
            }
            else if (id == DialogInterface.BUTTON_NEUTRAL)
            {
                ((pairingActivity) target).finish();
            }
            else if (id == DialogInterface.BUTTON_NEGATIVE)
            {
                // キャンセル確認ダイアログを表示
                pairingActivity activity = (pairingActivity) target;
                PairingDialogBuilder builder = new PairingDialogBuilder();
                builder.setMessageId(R.string.pairing_cancel_question);
                builder.setPositiveTextId(R.string.pairing_yes);
                builder.setNegativeTextId(R.string.pairing_quit);
                builder.setListener(new PairingDialogCallback(activity, 1));
                builder.build().show(activity.getSupportFragmentManager(), "dialog");
            }
            break;
        
        case 1:
            if (id == DialogInterface.BUTTON_POSITIVE)
            {
                ((pairingActivity) target).dismissProgress();
                PairPrefs.getInstance().clearAccessToken();
                PairPrefs.getInstance().setServer(-1);
            }
            else if (id == DialogInterface.BUTTON_NEGATIVE)
            {
                ((pairingActivity) target).finish();
            }
            break;
        
        default:
            break;
        }
    }

    @Override
    public void onAction(String tag, Bundle bundle)
    {
        switch (mode)
        {
        case 0:
            ((pairingActivity) target).finish();
            break;
        // Mode 1 has no break but is the last case, so nothing follows it; mode 2 matches no case
        // and ignores onAction.
        case 1:
            ((pairingActivity) target).finish();
        }
    }
}
