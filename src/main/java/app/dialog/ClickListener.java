/*
 * Forwards a button or item click to the owning fragment's callback, passing the fragment tag, the
 * "params" bundle, the clicked index and false.
 */
package app.dialog;

import android.content.DialogInterface;

class ClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialogFragment dialog;

    ClickListener(ChoiceDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Needs a non-null callback and arguments; a missing "params" entry arrives as null.
        this.dialog.callback.onChoiceSelected(this.dialog.getTag(),
                this.dialog.getArguments().getBundle("params"), which, false);
    }
}
