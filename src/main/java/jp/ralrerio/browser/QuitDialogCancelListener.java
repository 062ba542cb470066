/*
 * Handles cancelling of the quit dialog. Action types 0 and 1 dismiss the dialog and kill the
 * app's own process, while 2 and any other value only dismiss it.
 */
package jp.ralrerio.browser;

import android.content.DialogInterface;

/*
 * 終了確認ダイアログのキャンセル時のリスナークラス。
 */
class QuitDialogCancelListener implements DialogInterface.OnCancelListener {
	public final int mActionType;
	
	public QuitDialogCancelListener(GCBrowserActivity activity, int action) {
		mActionType = action;
    }
	
	@Override
	public void onCancel(DialogInterface dialog) {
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
	}
}
