/*
 * Receives dialog events: either a choice by index with its checked state, or a plain action.
 */
package app.dialog;

import android.os.Bundle;

public interface DialogCallback {
    void onChoiceSelected(String dialogFragmentTag, Bundle callbackArgs, int whichIndex, boolean isChecked);

    void onAction(String dialogFragmentTag, Bundle callbackArgs);
}
