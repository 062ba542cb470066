/*
 * Fluent builder for a PairingDialogFragment. The setters record a message id, up to three button
 * text ids and a listener. build attaches the listener and writes each id that was set into the
 * fragment's argument bundle.
 */
package app.pairing;

import android.os.Bundle;

import jp.ralrerio.pairing.PairingDialogFragment;

public class PairingDialogBuilder {
    private int messageId;
    private int positiveTextId;
    private int negativeTextId;
    private int neutralTextId;
    private PairingCallback listener;

    /**
     * -1 marks an id as unset. build leaves unset ids out of the bundle, so -1 itself cannot be
     * passed as a resource id.
     */
    public PairingDialogBuilder(){
        messageId = -1;
        positiveTextId = -1;
        negativeTextId = -1;
        neutralTextId = -1;
    }

    public PairingDialogBuilder setMessageId(int resid){
        messageId = resid;
        return this;
    }
    public PairingDialogBuilder setPositiveTextId(int resid){
        positiveTextId = resid;
        return this;
    }
    public PairingDialogBuilder setNegativeTextId(int resid){
        negativeTextId = resid;
        return this;
    }
    public PairingDialogBuilder setNeutralTextId(int resid){
        neutralTextId = resid;
        return this;
    }
    public PairingDialogBuilder setListener(PairingCallback listener){
        this.listener = listener;
        return this;
    }

    /**
     * Each call creates a new fragment from the current settings, so one builder can produce
     * several dialogs.
     */
    public PairingDialogFragment build(){
        PairingDialogFragment dialog = new PairingDialogFragment();
        // The listener is attached only when one was given.
        if(listener != null)
            dialog.setListener(listener);

        Bundle args = new Bundle();
        // Put the message info into args.
        if(messageId != -1){
            args.putInt("message_id", messageId);
        }
        if(positiveTextId != -1){
            args.putInt("positive_text_id", positiveTextId);
        }
        if(negativeTextId != -1){
            args.putInt("negative_text_id", negativeTextId);
        }
        if(neutralTextId != -1){
            args.putInt("neutral_text_id", neutralTextId);
        }

        // Cancelable, so the back key can close the dialog without any button.
        dialog.setCancelable(true);
        dialog.setArguments(args);
        return dialog;
    }
}
