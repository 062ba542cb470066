/*
 * Runs on the given looper and turns numbered messages into streaming actions. Input values come
 * from the Bundle's "sendValue" int array and go to GCGamePad; other codes drive dialogs and
 * screens on the static StreamingModeActivity instance. Input cases need that array with at least
 * two elements, or three for code 3. Unknown codes are ignored.
 */
package jp.co.ralretro.base.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceManager;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.ralrerio.app.SharedApplication;

/**
 * クラウドゲームモードのHandler
 */
class StreamingModeHandler extends Handler {
	 
	StreamingModeHandler(Looper looper) {
			super(looper);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int[] values;
		String message;
		String title;
		switch(msg.what) {
        case 1:
        	values = msg.getData().getIntArray("sendValue");
        	// 離した場合は-1を送る
        	if (values[1] == 0) values[0] = -1;
        	GCGamePad.sendInput(10000, values[0]);
        	break;
        case 2:
        	values = msg.getData().getIntArray("sendValue");
        	GCGamePad.sendInput(values[0], values[1]);
        	break;
        case 3:
        	values = msg.getData().getIntArray("sendValue");
        	// The position is sent only when both coordinates are non-negative, so a negative
        	// coordinate skips the move, but index 2 is still sent below.
        	if (values[0] >= 0 && values[1] >= 0) {
	        	GCGamePad.sendMouse(256, values[0],
	        			257, values[1]);
        	}
        	GCGamePad.sendInput(258, values[2]);
        	break;
        case 4:
        	values = msg.getData().getIntArray("sendValue");
        	if (values[0] >= 0 && values[1] >= 0) {
	        	GCGamePad.sendMouse(256, values[0],
	        			257, values[1]);
        	}
        	break;
        case 5:
        	values = msg.getData().getIntArray("sendValue");
        	
        	// 値範囲を-0xffff～0xffffに制限
        	if (values[0] > 0xffff) values[0] = 0xffff;
        	if (values[0] < -0xffff) values[0] = -0xffff;
        	if (values[1] > 0xffff) values[1] = 0xffff;
        	if (values[1] < -0xffff) values[1] = -0xffff;
        	
        	GCGamePad.sendInput(128, values[0]);
        	GCGamePad.sendInput(129, values[1]);
        	break;
        case 6:
        	values = msg.getData().getIntArray("sendValue");

        	// 値範囲を-0xffff～0xffffに制限
        	if (values[0] > 0xffff) values[0] = 0xffff;
        	if (values[0] < -0xffff) values[0] = -0xffff;
        	if (values[1] > 0xffff) values[1] = 0xffff;
        	if (values[1] < -0xffff) values[1] = -0xffff;

        	GCGamePad.sendInput(130, values[0]);
        	GCGamePad.sendInput(131, values[1]);
        	break;
        case 7:
        	// Only sets the activity's refresh flag; nothing is sent to GCGamePad.
        	StreamingModeActivity.mStreamingModeActivity.uiNeedsRefresh = true;
        	msg.getData().getIntArray("sendValue");
        	break;
		case 11:
			msg.getData().getInt("error");
			// Codes 11 and 12 differ only in the message resource; both use the shared error
			// title.
			message = SharedApplication.getInstance().getString(R.string.game_start_failed);
			title = ErrorDialogText.title();
			StreamingModeActivity.mStreamingModeActivity.showMessageDialog(title, message);
			break;
		case 12:
			msg.getData();
			message = SharedApplication.getInstance().getString(R.string.game_not_available);
			title = ErrorDialogText.title();
			StreamingModeActivity.mStreamingModeActivity.showMessageDialog(title, message);
			break;
		case 20:
			// ゲームパッドモードの設定で操作対象を切り替える
			(PreferenceManager.getDefaultSharedPreferences(StreamingModeActivity.mStreamingModeActivity.getApplicationContext())
					.getBoolean("streaming_gamepad_mode_checkbox_key", true)
                    ? StreamingModeActivity.mStreamingUiControl
                    : StreamingModeActivity.mStreamingUiControlSub).closeDialog();
			break;
		case 30:
			StreamingModeActivity.mStreamingModeActivity.onGameServerConnected();
			break;
		case 41:
			// Posted by StreamingNativeThread after it stops the render timer.
			StreamingModeActivity.mStreamingModeActivity.openWaitScreen();
			break;
		default:
        	break;
		}
	}
}
