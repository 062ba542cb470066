/*
 * Lets code invoke a callback unconditionally: both methods return at once, and the constructor
 * ignores its fragment argument.
 */
package app.dialog;

import android.os.Bundle;

// Callback that does nothing.
class EmptyDialogListener implements DialogCallback {
    EmptyDialogListener(ChoiceDialogFragment dialog) {
    }

    @Override
    public void onChoiceSelected(String dialogFragmentTag, Bundle callbackArgs,
                                 int whichIndex, boolean isChecked) {
    }

    @Override
    public void onAction(String dialogFragmentTag, Bundle callbackArgs) {
    }
}
