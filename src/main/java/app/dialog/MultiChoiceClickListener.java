/*
 * Forwards a multi-choice item toggle to the fragment's callback with its tag, "params" bundle,
 * item index and new checked state. The callback and arguments must be set.
 */
package app.dialog;

import android.content.DialogInterface;

class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
    final ChoiceDialogFragment dialog;

    MultiChoiceClickListener(ChoiceDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.dialog.callback.onChoiceSelected(this.dialog.getTag(),
                this.dialog.getArguments().getBundle("params"), which, isChecked);
    }
}
