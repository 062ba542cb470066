/*
 * Fluent builder that records resource ids and a callback. build then creates a
 * ChoiceDialogFragment, attaches the callback and writes each id that was set into the fragment's
 * argument bundle.
 */
package app.dialog;

import android.os.Bundle;

public class ChoiceDialogBuilder {
    private int iconId;
    private int messageId;
    private int positiveTextId;
    private DialogCallback callback;
    private int titleId = -1;

    public ChoiceDialogBuilder setTitleId(int resid) {
        titleId = resid;
        return this;
    }

    /**
     * titleId gets its -1 default at its declaration and the other three ids get theirs here. -1
     * means unset throughout, so a real id of -1 cannot be passed.
     */
    public ChoiceDialogBuilder() {
        iconId = -1;
        messageId = -1;
        positiveTextId = -1;
    }

    public ChoiceDialogBuilder setIconId(int resid) {
        iconId = resid;
        return this;
    }

    public ChoiceDialogBuilder setMessageId(int resid) {
        messageId = resid;
        return this;
    }

    public ChoiceDialogBuilder setPositiveTextId(int resid) {
        positiveTextId = resid;
        return this;
    }

    public ChoiceDialogBuilder setCallback(DialogCallback listener) {
        callback = listener;
        return this;
    }

    public ChoiceDialogFragment build() {
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        // The callback is attached only when one was given.
        if (callback != null)
            dialog.setCallback(callback);

        Bundle args = new Bundle();
        // Each id is written only if it was set, so the bundle holds just the keys the caller
        // chose.
        if (iconId != -1) {
            args.putInt("icon", iconId);
        }
        // Put the message info into args.
        if (titleId != -1) {
            args.putInt("title_id", titleId);
        }
        if (messageId != -1) {
            args.putInt("message_id", messageId);
        }
        if (positiveTextId != -1) {
            args.putInt("positive_text_id", positiveTextId);
        }

        // Cancelable, so the back key can close the dialog without a choice.
        dialog.setCancelable(true);
        dialog.setArguments(args);
        return dialog;
    }
}
