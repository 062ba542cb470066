package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

/**
 * Cancel of the streaming screen's dialogs: 0 (reconnect question) keeps streaming, 1 (end of
 * session) ends the screen.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	final StreamingModeActivity activity;
	public final int mode;

	DialogCancelListener(StreamingModeActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mode != 0) {
			activity.stopSession();
			activity.finish();
		}
	}
}
