/*
 * Timer task whose mode picks what it does when it fires. Modes 0 to 2 end the streaming session,
 * first appending a timeout note to a private file if the game server was connected. Modes 3 and 4
 * send a fixed input and mode 5 shows the error dialog. Any other mode moves from the wait screen
 * to the streaming screen.
 */
package jp.co.ralretro.base.activity;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TimerTask;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import logging.AppLogger;

class StreamingTimeoutTask extends TimerTask {

    public final int mode;
    /**
     * Held as Object so either activity fits. The constructor used must match the mode: modes 0 to
     * 5 cast to StreamingModeActivity and every other mode casts to StreamingWaitActivity.
     */
    final Object activity;

    public StreamingTimeoutTask(StreamingModeActivity activity, int mode) {
      super();
      this.mode = mode;
      this.activity = activity;
    }
    
    public StreamingTimeoutTask(StreamingWaitActivity activity) {
      super();
      this.mode = 6;
      this.activity = activity;
    }
    
    @Override
    public void run() {
      switch(mode) {
      case 0:
        if(StreamingModeActivity.gameServerConnected) {
            try {
                // MODE_APPEND adds to the file, so repeated timeouts concatenate their entries; a
                // write failure still lets the session teardown below run.
                OutputStream out = ((StreamingModeActivity)activity).openFileOutput( "example_vendor_title", Context.MODE_APPEND );
                out.write("timeout".getBytes());
                out.close();
            } catch( IOException e ) {
                // ログ出力の失敗は握りつぶす
            }
        }
        
        ((StreamingModeActivity)activity).stopSession();
        ((StreamingModeActivity)activity).finish();
        break;
      case 1:
          if(StreamingModeActivity.gameServerConnected) {
				try {
					OutputStream out = ((StreamingModeActivity)activity).openFileOutput( "example_vendor_title", Context.MODE_APPEND );
					out.write("timeout".getBytes());
					out.close();
				} catch( IOException e ) {
					// ログ出力の失敗は握りつぶす
				}
          }

          ((StreamingModeActivity)activity).stopSession();
          ((StreamingModeActivity)activity).finish();
          break;
      case 2:
    	// Same teardown as modes 0 and 1, with log lines around the connection check.
    	AppLogger.logTagged("streaming", "check condition");
    	if(StreamingModeActivity.gameServerConnected) {
    		AppLogger.logTagged("streaming", "Server already connected");
            
    		if(StreamingModeActivity.gameServerConnected) {
                try {
                    OutputStream out = ((StreamingModeActivity)activity).openFileOutput( "example_vendor_title", Context.MODE_APPEND );
                    out.write("timeout".getBytes());
                    out.close();
                } catch( IOException e ) {
                    // ログ出力の失敗は握りつぶす
                }
            }
    	}
    	
        ((StreamingModeActivity)activity).stopSession();
        ((StreamingModeActivity)activity).finish();
        break;
      case 3:
          // The input is sent straight from the timer thread with value 0.
          GCGamePad.sendInput(116, 0);
          break;
      case 4:
          GCGamePad.sendInput(117, 0);
          break;
      case 5:
    	  String message = ErrorDialogText.message();
    	  String title = ErrorDialogText.title();
    	  ((StreamingModeActivity)activity).showMessageDialog(title, message);
    	  break;
      default:
    	  {
			  StreamingWaitActivity waitActivity = (StreamingWaitActivity)this.activity;
			  Intent intent = new Intent(waitActivity.getApplicationContext(), StreamingModeActivity.class);
			  // Opening the streaming screen with no transition animation and then finishing
			  // replaces the wait screen rather than stacking on top of it.
			  intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			  waitActivity.startActivity(intent);
			  waitActivity.overridePendingTransition(0, 0);
			  waitActivity.finish();
		  }
    	  break;
      }
    }
  }
