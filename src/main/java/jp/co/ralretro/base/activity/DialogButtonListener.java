package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

/**
 * Buttons of the streaming screen's dialogs: 0 exit, 1 reconnect (the next onResume starts a new
 * session once the old one is stopped), 2 the end-of-session OK.
 */
class DialogButtonListener implements DialogInterface.OnClickListener {
	final StreamingModeActivity activity;
	public final int mode;

	DialogButtonListener(StreamingModeActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.stopSession();
		if (mode == 1) {
			activity.onResume();
		} else {
			activity.finish();
		}
	}
}
