/*
 * Reacts to any key on the quit dialog, whatever the key code and whether it is a down or up
 * event. Action types 0 and 1 dismiss the dialog and kill the process; any other type only
 * dismisses it.
 */
package jp.ralrerio.browser;

import android.content.DialogInterface;
import android.view.KeyEvent;

// 終了確認ダイアログのキーイベントリスナ
class QuitDialogKeyListener implements DialogInterface.OnKeyListener {
    public final int mActionType;

    public QuitDialogKeyListener(GCBrowserActivity activity, int action) {
		mActionType = action;
    }

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (mActionType) {
		case 0:
			// ダイアログを閉じる
			dialog.dismiss();
			// アプリを終了
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
			
		case 1:
			// ダイアログを閉じる
			dialog.dismiss();
			// アプリを終了
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
			
		case 2:
		default:
			// ダイアログを閉じるだけ
			dialog.dismiss();
			break;
		}
		// Returning false leaves the key unhandled by this listener, so the dialog's own key
		// handling still runs.
		return false;
	}
}
