/*
 * Starts native streaming on its own thread. It polls every 100 ms until the sub view's renderer
 * is ready, then creates GCGamePad. Only when create returns 0 does it start rendering, register
 * the object and hand control back to the activity's handler.
 */
package jp.co.ralretro.base.activity;

import android.os.Message;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import logging.AppLogger;

/**
 * GCGamePadを生成してストリーミングを開始するスレッド
 */
public class StreamingNativeThread extends Thread {
	final StreamingModeActivity activity;
	
	public StreamingNativeThread(StreamingModeActivity activity) {
		this.activity = activity;
		this.setName("StreamingModeNativeThread");
	}
	
	@Override
	public void run() {
		// ClientSubViewの準備完了を待つ
		if (activity.clientSubView != null) {
			while(!activity.clientSubView.isRendererReady()) {
				try {
					// Interruption is swallowed, so the loop ends only when the renderer reports
					// ready.
					sleep(100);
				} catch (InterruptedException e) {}
			}
		}
		
		// GCGamePad create
        int ret = GCGamePad.create();
        if(ret == 0)
        {
            //ゲーム画面の描画開始
        	activity.startRenderTimer();	
        	
        	StreamingModeActivity.gc_set_object();
            
        	// Cancelling and nulling the shared timer before posting code 41 makes the handler
        	// open the wait screen; a non-zero create result skips all of this.
        	if (StreamingModeActivity.mRenderTimer != null) {
	            //タイマー停止
	        	StreamingModeActivity.mRenderTimer.cancel();
	    		StreamingModeActivity.mRenderTimer.purge();
	    		StreamingModeActivity.mRenderTimer = null;
	    		Message message = StreamingModeActivity.mHandler.obtainMessage(41);
                StreamingModeActivity.mHandler.sendMessage(message);
	    	}
            
            try {
				activity.sessionActive = false;
            } catch (Exception e) {
            	AppLogger.logException(e);
            }
        }
	}
}
