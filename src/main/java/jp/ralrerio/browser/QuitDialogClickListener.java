/*
 * Handles a quit dialog button by action type, ignoring which button was pressed. Types 0 and 1
 * dismiss and kill the process, 2 only dismisses, 3 just pauses 200 ms, and 4 or any other value
 * pauses 200 ms and then kills the process.
 */
package jp.ralrerio.browser;

import android.content.DialogInterface;

/*
 * 終了確認ダイアログのボタンクリック時のリスナークラス。
 */
class QuitDialogClickListener implements DialogInterface.OnClickListener {
	public final int mActionType;
	
	public QuitDialogClickListener(GCBrowserActivity activity, int action) {
        mActionType = action;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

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
			// ダイアログを閉じるだけ
			dialog.dismiss();
			break;
			
		case 3:
			// 何もせずに200ms停止させる
			try {
				// This sleeps on the thread that delivers the click, and any interruption is
				// swallowed so the branch carries on.
				Thread.sleep(200);
			} catch (Exception e) {
			}
			break;
			
		case 4:
		default:
			// wait時間200ms
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			// アプリプロセス終了
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
	}
}
