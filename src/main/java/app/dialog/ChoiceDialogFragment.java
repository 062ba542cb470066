/*
 * Builds an AlertDialog from optional keys in its arguments: icon, title_id, message_id and
 * positive_text_id, each a resource id. Any absent key simply leaves that part out. The button is
 * wired to a ClickListener holding this fragment, and a cancel forwards the tag and the params
 * bundle to callback.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog built by ChoiceDialogBuilder from resource ids in its arguments. The positive button
 * reports through callback.onChoiceSelected, a cancel through callback.onAction.
 */
public class ChoiceDialogFragment extends DialogFragment {
    /**
     * This is the default until setCallback replaces it. Being a plain field and not an argument,
     * it is not restored when the framework rebuilds the fragment.
     */
    public DialogCallback callback = new EmptyDialogListener(this);

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.containsKey("icon")) {
            builder.setIcon(args.getInt("icon"));
        }
        if (args.containsKey("title_id")) {
            builder.setTitle(args.getInt("title_id"));
        }
        if (args.containsKey("message_id")) {
            builder.setMessage(args.getInt("message_id"));
        }
        if (args.containsKey("positive_text_id")) {
            builder.setPositiveButton(args.getInt("positive_text_id"), new ClickListener(this));
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // getTag tells the receiver which dialog was cancelled. params is null when the arguments
        // hold no such bundle.
        callback.onAction(getTag(), getArguments().getBundle("params"));
    }
}
