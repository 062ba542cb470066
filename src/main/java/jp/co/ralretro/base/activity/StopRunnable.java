package jp.co.ralretro.base.activity;

/**
 * Posted by stopCallbackForNative: handles the end of the native session on the UI thread.
 */
class StopRunnable implements Runnable {
	@Override
	public void run() {
		StreamingModeActivity.mStreamingModeActivity.onNativeStop();
	}
}
