/*
 * Builds an AlertDialog from optional arguments: message_id plus up to three button texts
 * (positive, negative and neutral), each a resource id. Each part is left out when its key is
 * absent, so with no keys the dialog has neither message nor buttons. A cancel sends this
 * fragment's tag and the params bundle to callback.
 */
package jp.ralrerio.pairing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.pairing.PairingCallback;

/**
 * The pairing screen's dialog, built by PairingDialogBuilder from resource ids in its arguments.
 * Its buttons report through callback.onChoiceSelected, a cancel through callback.onAction.
 */
public class PairingDialogFragment extends DialogFragment
{
    /**
     * This is the default until setListener replaces it. It is not part of the arguments, so a
     * fragment the framework recreates starts with the default again.
     */
    public PairingCallback callback = new PairingDialogCallback(this);

    public void setListener(PairingCallback listener)
    {
        callback = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // One instance serves every button, so all clicks reach the same listener bound to this
        // fragment.
        DialogClickListener listener = new DialogClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.containsKey("message_id"))
        {
            builder.setMessage(args.getInt("message_id"));
        }
        if (args.containsKey("positive_text_id"))
        {
            builder.setPositiveButton(args.getInt("positive_text_id"), listener);
        }
        if (args.containsKey("negative_text_id"))
        {
            builder.setNegativeButton(args.getInt("negative_text_id"), listener);
        }
        if (args.containsKey("neutral_text_id"))
        {
            builder.setNeutralButton(args.getInt("neutral_text_id"), listener);
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // getTag identifies which dialog was cancelled. params is null when the arguments carry no
        // such bundle.
        callback.onAction(getTag(), getArguments().getBundle("params"));
    }
}
