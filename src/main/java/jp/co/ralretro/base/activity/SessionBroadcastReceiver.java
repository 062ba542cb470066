/*
 * Passes a received session broadcast on to the streaming activity: mode 0 calls its onResume and
 * any other mode calls its onPause, so one class serves as both the resume receiver and the stop
 * receiver.
 */
package jp.co.ralretro.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.AppLogger;

/**
 * セッション関連のブロードキャストのレシーバ
 */
class SessionBroadcastReceiver extends BroadcastReceiver {
	final StreamingModeActivity activity;
	public final int mode;
	public SessionBroadcastReceiver(StreamingModeActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		switch(mode) {
		case 0:
			AppLogger.log("ResumeSessionBroadcastReceiver#onReceive(Streaming)");
			activity.onResume();
			break;
		default:
			AppLogger.log("StopSessionBroadcastReceiver#onReceive(Streaming)");
			activity.onPause();
			break;
		}
	}
}
