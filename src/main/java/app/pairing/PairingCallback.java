/*
 * Receives pairing dialog events: either an indexed choice with its checked state, or a plain
 * action.
 */
package app.pairing;

import android.os.Bundle;

public interface PairingCallback {
	void onChoiceSelected(String dialogFragmentTag, Bundle callbackArgs, int whichIndex, boolean isChecked);
	void onAction(String dialogFragmentTag, Bundle callbackArgs);
}
