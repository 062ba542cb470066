package jp.co.ralretro.base.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key on the streaming screen's dialogs: 0 (reconnect question) closes it, 1 (end of session)
 * ends the screen.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	final StreamingModeActivity activity;
	public final int mode;

	DialogKeyListener(StreamingModeActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
			return false;
		}
		dialog.dismiss();
		if (mode != 0) {
			activity.stopSession();
			activity.finish();
		}
		return true;
	}
}
