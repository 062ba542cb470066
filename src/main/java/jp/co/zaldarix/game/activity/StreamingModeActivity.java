/*
 * Runs one remote game streaming session in the foreground. It reads the server, token and user
 * data from the launching intent, sets up audio and a video view through the static GCGamePad
 * bridge, then starts a native client thread. Native code reports back through static callbacks;
 * these post to a static main-thread Handler that reaches the live activity through the static
 * mStreamingModeActivity reference. Touch and gamepad input go out through the same bridge, and a
 * preference picks one of two gamepad overlays. onPause pauses the game and arms a 15-minute idle
 * timer that ends the session, and onResume cancels that timer, wakes the game and shows any error
 * deferred while the activity was in the background.
 */
package jp.co.zaldarix.game.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.zaldarix.game.app.MyFragmentActivity;
import jp.co.zaldarix.game.context.ErrorCodeManager;
import jp.co.zaldarix.game.gcdongle.GCClientBufferView;
import jp.co.zaldarix.game.gcdongle.GCClientNativeBufferView;
import jp.co.zaldarix.game.lastremnant.R;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.ralrerio.app.SharedApplication;
import jp.ralrerio.browser.GCBrowserActivity;
import jp.ralrerio.util.DeviceInfo;
import jp.ralrerio.util.Log;

/**
 * Acts as the click listener for the system_menu, settings and exit_menu buttons. Most of its
 * state is static, so the native callbacks and the Handler can reach it without holding an
 * instance.
 */
public class StreamingModeActivity extends MyFragmentActivity implements View.OnClickListener{

	private static final String TAG = "streaming";
	/**
	 * Private app file that each background idle timeout appends the text "timeout" to when the
	 * server was connected. MODE_APPEND adds no separator, so two timeouts leave "timeouttimeout".
	 */
	public static final String LOCAL_FILE = "squareenix_lastremnant";
	public static final String INTENT_KEY_RESTART_GAME = "restart_game";
	/**
	 * Action registered in onCreate; StopSessionBroadcastReceiver answers it by calling onPause
	 * directly.
	 */
	public static final String STOP_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.lastremnant.stopStreamingSession";
	/**
	 * Action registered in onCreate; ResumeSessionBroadcastReceiver answers it by calling onResume
	 * directly.
	 */
	public static final String RESUME_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.lastremnant.resumeStreamingSession";
	
	private final String LOCAL_SOCKET_NAME = "jp.co.zaldarix.game.last.comittee";
	/**
	 * Set by connectServer and cleared by stopSession and onDestroy. It gates frame render
	 * requests and the timeout file write.
	 */
	private static boolean gameServerConnected = false; // ゲームクライアントが繋がったかどうか

	/**
	 * View for the Java decoder. startSession creates it for system types 0x100 and 0x101, and
	 * otherwise creates gcclientNativeBufferView instead, so each session creates only one of the
	 * two.
	 */
	private static GCClientBufferView gcclientBufferView = null;
	private GCClientNativeThread clientNativeThread = null;
	private GCClientNativeBufferView gcclientNativeBufferView = null;
	static String gamepad_name = null;
	/**
	 * Read only by transitToPreference. It starts at 0, so the gamepadmode extra there is 0 unless
	 * this field holds the title constant 6.
	 */
	private static int m_game_title = 0;
	static String mUserId;
	static String mSystemtype;
	private static final int FINALFANTACY7 = 0;
	private static final int FINALFANTACY8 = 1;
	private static final int FINALFANTACY13 = 2;
	private static final int SEASONOFMISTERY = 3;
	private static final int LASTREMNANT = 4;
	private static final int FINALFANTACY13_2 = 5;
	private static final int MURDEREDSOULSUSPECT = 6;
	private static final int FINALFANTACY13_3 = 7;
	private static final int FINALFANTACY1 = 8;
	private static final int FINALFANTACY2 = 9;
	private static final int FINALFANTACY3 = 10;
	static String[] game_name ={
	            "squareenixfinalfantasyvii",
	            "squareenixff8",
	            "squareenixffxiii",
	            "squareenixseasonofmystery",
				"squareenixlastremnant",
				"squareenixffxiii2",
				"squareenixmurderedsoulsuspect",
				"squareenixffxiii3",};

	private static StreamingModeActivity mStreamingModeActivity;
	private static Timer mRenderTimer = null;					// 描画が完了しない場合にエラーを表示するタイマー
	/**
	 * Set when an INPUTCONFIG message for this title or for ribbon arrives, or when the start
	 * message is sent. A later portal message then stops the client instead of sending the start
	 * message again. stopCallbackForNative clears it.
	 */
	private static boolean m_bstartingGame = false;
	/**
	 * One-shot guard that limits sendStartGameMsg to a single send per process, because the static
	 * value is never reset.
	 */
	private static boolean m_bStartGameMsg = false;
	/**
	 * One-shot guard so the game config message is posted only for the first matching INPUTCONFIG.
	 */
	private static boolean m_bConnectGame = false;
	/**
	 * Set by commonInit when the security token contains INPUTONLY. In that mode Java rendering is
	 * neither paused nor requested, and exits go back to GCBrowserActivity instead of just
	 * finishing.
	 */
	private static boolean m_bInputonly = false;
	/**
	 * Set when a message carries GC_ExitFromSystemMenuConfirmation. onStopNativeThread then skips
	 * the connect-failure branch for input-only sessions.
	 */
	private static boolean m_bSystemEnd = false;
	
	private View gamepadView;
	private View gamepadViewSub;
	private View baselayoutView;
	private ViewGroup customLayout;
	private SparseArray<GamepadDevice> mGamepadDevices;
	private boolean showGamepad = true;
	/**
	 * Only one of this pair is live at a time. The preference streaming_gamepad_mode_checkbox_key
	 * selects mStreamingUiControl when true and mStreamingUiControlSub when false. onResume swaps
	 * them when the preference no longer matches gamepad_mode and sets the other to null.
	 */
	private static StreamingUiControl mStreamingUiControl;
	private static StreamingUiControl mStreamingUiControlSub;
	private boolean mPurchased;
	private int mPlaytime;
	
	/**
	 * Resources.getIdentifier returns 0 when no layout has the requested name, so this value marks
	 * "not found".
	 */
	private static final int GAMEPAD_RES_NONE = 0;
	  
	// 送信文字コード定義
	private static final int GC_AXIS_MOUSE_X = 0x100;
	private static final int GC_AXIS_MOUSE_Y = 0x101;
	private static final int GC_AXIS_MOUSE_BUTTON_LEFT = 0x102;
	private static final int GC_AXIS_MOUSE_BUTTON_RIGHT = 0x103;
	/**
	 * Axis codes sent with stick values. The mouse codes above use the separate 0x100 range.
	 */
	private static final int GC_AXIS_ANALOGL_X = 128;
	private static final int GC_AXIS_ANALOGL_Y = 129;
	private static final int GC_AXIS_ANALOGR_X = 130;
	private static final int GC_AXIS_ANALOGR_Y = 131;
	protected static final int GC_AXIS_BUTTON_9 = 9;
	protected static final int GC_AXIS_PAUSE_BUTTON = 19;
	/**
	 * Bundle key for the int[] payload. Its layout depends on the message type: DPAD is {code,
	 * pressed}, KEY is {code, value}, MOUSE_BUTTONL is {x, y, button}, and MOUSE_POS and both
	 * ANALOG types are {x, y}.
	 */
	private static final String MESSAGE_KEY = "sendValue";
	private static final int MESSAGE_TYPE_DPAD = 1;
	private static final int MESSAGE_TYPE_KEY = 2;
	private static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
	private static final int MESSAGE_TYPE_MOUSE_POS = 4;
	private static final int MESSAGE_TYPE_ANALOGL = 5;
	private static final int MESSAGE_TYPE_ANALOGR = 6;
	private static final int MESSAGE_TYPE_MODECHG = 7;
	private static final int MESSAGE_TYPE_GAME_CONFIG = 10;
	private static final int MESSAGE_TYPE_CLOSEMENU = 20;
	
	private static final int MESSAGE_TYPE_FAIL_START = 11;
	private static final int MESSAGE_TYPE_FAIL_START_OTHER =12;
	
	private static final int MESSAGE_TYPE_CONNECT_SERVER = 30;
	/**
	 * Stick values are clamped to the symmetric range -65535..65535. For example, 70000 becomes
	 * 65535 and -70000 becomes -65535.
	 */
	private static final int ANALOG_MAX_DATA = 0xffff;
	private static final int ANALOG_MIN_DATA = -ANALOG_MAX_DATA;
	private static final String MESSAGE_ERROR = "error";
	/**
	 * The concatenated name that connectServer registers with setTouchInputName.
	 */
	private static final String INPUT_DEVICE_HEADER = "SQEX ";
	private static final String INPUT_DEVICE_FOOTER = ";Android";
	private static final String INPUT_DEVICE_VALUE = INPUT_DEVICE_HEADER + "SquareEnixLastRemnant" + INPUT_DEVICE_FOOTER;

	
	@SuppressLint("HandlerLeak")
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int[] sendvalue;
			switch( msg.what ) {
			    // A pressed value of 0 means release, and the direction code is then replaced with
			    // -1. All directions go out under code 10000. Example: {5,0} sends (10000,-1), and
			    // {5,1} sends (10000,5).
			    case MESSAGE_TYPE_DPAD:
				    sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
				    int value = sendvalue[1];				    
				    if (value == 0) {
				    	sendvalue[0] = -1;
				    }
			    	GCGamePad.sendInput(10000,sendvalue[0]);
			    	break;
			    case MESSAGE_TYPE_KEY:
				    sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
				    GCGamePad.sendInput(sendvalue[0],sendvalue[1]);
			    	break;
			    case MESSAGE_TYPE_MOUSE_BUTTONL:
				    sendvalue = msg.getData().getIntArray(MESSAGE_KEY);	
				    // A negative coordinate skips the move and sends only the button state.
				    // Example: {-1,-1,1} sends only (0x102,1), while {40,60,0} sends the move and
				    // then (0x102,0).
				    if ((sendvalue[0] >=0) && (sendvalue[1] >=0)){
				       GCGamePad.sendMouse(GC_AXIS_MOUSE_X,sendvalue[0], GC_AXIS_MOUSE_Y,sendvalue[1]);
				    }
				    GCGamePad.sendInput(GC_AXIS_MOUSE_BUTTON_LEFT,sendvalue[2]);
			    	break;
			    case MESSAGE_TYPE_MOUSE_POS:
				    sendvalue = msg.getData().getIntArray(MESSAGE_KEY);	
				    if ((sendvalue[0] >=0)&& (sendvalue[1] >=0)){
				       GCGamePad.sendMouse(GC_AXIS_MOUSE_X,sendvalue[0], GC_AXIS_MOUSE_Y,sendvalue[1]);
				    }
			    	break;
			    case MESSAGE_TYPE_ANALOGL:
			    	sendvalue = msg.getData().getIntArray(MESSAGE_KEY);	
			    	// Clamps both axes in place before sending X then Y. Example: {80000,-3}
			    	// becomes {65535,-3}.
			    	if  (sendvalue[0] > ANALOG_MAX_DATA){
			    		sendvalue[0] = ANALOG_MAX_DATA;
			    	}
			    	if(sendvalue[0] < ANALOG_MIN_DATA){
			    		sendvalue[0] = ANALOG_MIN_DATA;
			    	}
			    	if (sendvalue[1] > ANALOG_MAX_DATA){
			    		sendvalue[1] = ANALOG_MAX_DATA;
			    	}
			    	if(sendvalue[1] < ANALOG_MIN_DATA){
			    		sendvalue[1] = ANALOG_MIN_DATA;
			    	}
			    	
			       GCGamePad.sendInput(GC_AXIS_ANALOGL_X,sendvalue[0]);
			       GCGamePad.sendInput(GC_AXIS_ANALOGL_Y,sendvalue[1]);
			    	break;
			    case MESSAGE_TYPE_ANALOGR:
			    	sendvalue = msg.getData().getIntArray(MESSAGE_KEY);	
			    	if  (sendvalue[0] > ANALOG_MAX_DATA){
			    		sendvalue[0] = ANALOG_MAX_DATA;
			    	}
			    	if(sendvalue[0] < ANALOG_MIN_DATA){
			    		sendvalue[0] = ANALOG_MIN_DATA;
			    	}
			    	if (sendvalue[1] > ANALOG_MAX_DATA){
			    		sendvalue[1] = ANALOG_MAX_DATA;
			    	}
			    	if(sendvalue[1] < ANALOG_MIN_DATA){
			    		sendvalue[1] = ANALOG_MIN_DATA;
			    	}
			       GCGamePad.sendInput(GC_AXIS_ANALOGR_X,sendvalue[0]);
			       GCGamePad.sendInput(GC_AXIS_ANALOGR_Y,sendvalue[1]);		    	
			    	break;
			    case MESSAGE_TYPE_MODECHG:
				// Sets changeContext so the next onTouchEvent calls FocusChange. The payload is
				// read here but nothing is sent to the game.
				String[][] gamemode_message =new String[50][2];
    				mStreamingModeActivity.changeContext = true;			        
			    	sendvalue = msg.getData().getIntArray(MESSAGE_KEY);	
			    	break;
				case MESSAGE_TYPE_FAIL_START:
					// The failing status is put into the bundle by recvAppMsgCallbackForNative,
					// but the dialog shows a fixed string resource instead of the number.
					int error = msg.getData().getInt(MESSAGE_ERROR);
					String errorMessage = SharedApplication.getInstance().getString(R.string.error_gamestart_fail);
			     	String errorTitle = ErrorCodeManager.getCommonErrorTitle();
			     	mStreamingModeActivity.displayError(errorTitle, errorMessage);
					break;
				// Posted when INPUTCONFIG names any gamepad other than this title or ribbon.
				case MESSAGE_TYPE_FAIL_START_OTHER:
					msg.getData();
					errorMessage = SharedApplication.getInstance().getString(R.string.error_message_gamename);
			     	errorTitle = ErrorCodeManager.getCommonErrorTitle();
			     	mStreamingModeActivity.displayError(errorTitle, errorMessage);
					break;
				// Posted by the UI control through the Handler passed to StreamingUiControlInit.
				// It re-reads the preference to close the menu on whichever overlay is live.
				case MESSAGE_TYPE_CLOSEMENU:
					boolean w_mode_chg = PreferenceManager.getDefaultSharedPreferences(
							mStreamingModeActivity.getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
					if(w_mode_chg) {
						mStreamingUiControl.CloseMenu();				    
					} else {
						mStreamingUiControlSub.CloseMenu();
					}
				    break;
				// clientConnectedCallback posts this from the native thread so that connectServer
				// runs on the Handler's thread.
				case  MESSAGE_TYPE_CONNECT_SERVER :
					mStreamingModeActivity.connectServer();
					break;			    
				default:
				  	break;
			}
		}
	};

    /**
     * Marks the session connected and registers the touch input name. On API 12 and later it also
     * creates the physical gamepad handler and selects its default device; until then the dispatch
     * methods fall through to super.
     */
    public void connectServer() {
        gameServerConnected = true;
    	
   	   	GCGamePad.setTouchInputName(INPUT_DEVICE_VALUE);
   	   	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mGamepadDeviceHandler = new GamepadHandler(this);
			
			mGamepadDeviceHandler.setDefaultDevice();
	         Log.d(TAG,"create device handler");
		}
        Log.d(TAG,"default device value send!!");

        	// mProgressDlg is 1 when onCreate shows the dialog, 2 when dismissal waits for
        	// onResume, and 0 when no dialog is pending. In the background the dismissal is only
        	// recorded.
        	if(isForeground){
    		dismissProgressDialog();		// 画面描画後のプログレスバー解除
    		mProgressDlg = 0;
    	}else{
 		   mProgressDlg = 2;
    	}

 		Log.d(TAG,"Yamada connect with network");

        // A non-null idle timer means onPause ran without a matching onResume, so the game
        // connected while the activity was hidden. After a 500 ms wait on this thread, the game is
        // put to sleep and the notification is posted, unless the settings screen is open.
        if(mBackgroundedIdleTimer != null) {
       		try {
			Thread.sleep(500);
		       } catch (InterruptedException e) {
			Log.stackTrace(e);
		       }
        	Log.d(TAG,"Yamada connect with network   STOP");
        	if (!transitToPreference) {
        		Log.d(TAG,"Yamada connect with network   STOP EXEC");
        		setClientRunningNotification(true);
            	sendSleepToGame(1);
            }
        }
    }
    public void onNewApplicationMessage(byte[] messageBuffer, int len) {
    }

    /**
     * Called on GCClientNativeThread right after CreateClient succeeds. It defers connectServer to
     * the Handler and arms a daemon timer that shows the common error if no frame arrives within
     * RENDER_TIMEOUT (10 s).
     */
    public void clientConnectedCallback() {
    	//通知メッセージをメインスレッド上で実行
          Message msg = mHandler.obtainMessage(MESSAGE_TYPE_CONNECT_SERVER);
          mHandler.sendMessage(msg);

        // Renderタイムアウトのタイマをかける
        mRenderTimer = new Timer("RenderTimer", true);
        mRenderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	String errorMessage = ErrorCodeManager.getCommonErrorMessage();
            	String errorTitle = ErrorCodeManager.getCommonErrorTitle();
            	displayError(errorTitle, errorMessage);
            }
        }, RENDER_TIMEOUT);
    }
    
    /**
     * Native code calls this when the client stops. The starting flag is cleared before the UI
     * thread runs onStopNativeThread, so that method always sees it false on this path.
     */
    public static void stopCallbackForNative() {
    	m_bstartingGame = false;
        mStreamingModeActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG,"StreamingModeNativeThread callback");
                mStreamingModeActivity.onStopNativeThread();
            }
        });
    }
    /**
     * Parses a text message from the native client. Example: "INPUTCONFIG:ribbon:..." sets the
     * starting flag, maps the name ribbon to this title and posts the config message once. A
     * message with INPUTCONFIG and "portal" anywhere either stops the client, if a start is
     * already under way, or sends the start message. "GAMESTART:-3;" posts FAIL_START.
     */
    public static void  recvAppMsgCallbackForNative(String w_msg) {
        Log.d(TAG,"StreamingModeNativeThread callback");

        int index_game_connect = w_msg.indexOf("INPUTCONFIG:SquareEnixLastRemnant");
        int index_ribbon_connect = w_msg.indexOf("INPUTCONFIG:ribbon");
        int index_input_config = w_msg.indexOf("INPUTCONFIG:");
        int index_game_start = w_msg.indexOf("GAMESTART:");

    	if ((index_game_connect != -1) || (index_ribbon_connect != -1)){
        	Log.d("game " + index_game_connect + " ribbon " + index_ribbon_connect);
        	m_bstartingGame =  true;
        }
        if (index_input_config != -1){
        	    
            
            if (w_msg.indexOf("portal") != -1){
            	
            	if (m_bstartingGame){
                    Log.d(TAG,"StreamingModeNativeThread callback");
                    GCGamePad.stopClient();
                    return;
            	}else{
            		mStreamingModeActivity.sendStartGameMsg();
            		m_bstartingGame =  true;
            		return;
            	}
            }else{
            
            	
			    int index_game_str = -1;
			    int index_game_end = -1;
			    // Searching for "PUTCONFIG:" finds the tail of "INPUTCONFIG:". The name runs from
			    // just after that colon to the next colon. Example: "INPUTCONFIG:abc:1" gives
			    // start 12, end 15 and name "abc". Without a second colon, no name is taken.
			    index_game_str = w_msg.indexOf("PUTCONFIG:");

			    if (index_game_str != -1){
			        index_game_str += "PUTCONFIG:".length();
			        index_game_end = w_msg.indexOf(":",index_game_str);
			    }
			    
			    if ((index_game_str != -1) && (index_game_end != -1)) {
			        gamepad_name = w_msg.substring(index_game_str,index_game_end);
			       	if (gamepad_name.equals("ribbon")) gamepad_name ="SquareEnixLastRemnant";
			        
	           	
	           	
			        // Any other name posts FAIL_START_OTHER and returns, so the GAMESTART and exit
			        // checks below are skipped for this message.
			        if (!gamepad_name.equals("SquareEnixLastRemnant") ){
			        	Message msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER);
			        	mHandler.sendMessage(msg);
			        	return;
			        }
			        
			        
                        // The payload is a zeroed two-element array, and the flag is set after
                        // posting so later INPUTCONFIG messages post nothing.
                        if (!m_bConnectGame){
                            Bundle bundle = new Bundle();
                            int[] sendvalue = new int[2];
                            bundle.putIntArray(MESSAGE_KEY, sendvalue);
                            Message msg = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            m_bConnectGame = true;
                        }
    	        }
            }
        }
        if (index_game_start != -1){
            Log.d("GAME START " + w_msg);
        	// Inside brackets '|' is a literal, so the class admits digits, '-' and '|'. Only a
        	// status of exactly 1 continues; any other parsed value is posted as FAIL_START and
        	// ends processing.
        	Pattern p = Pattern.compile("GAMESTART:([-|\\d]+);");
        	Matcher m = p.matcher(w_msg);//patternとmatch対象文字列を設定し、検索する。

        	if (m.find()) {
        		  //文字列抽出
        		   String result = m.group(1);

        		  //数値（結果のが負数の場合もある）に変換
        		   Integer status = Integer.parseInt(result);
        		   if (status!=1){
        		    	Bundle bundle = new Bundle();
					    bundle.putInt(MESSAGE_ERROR, status);
	        		    	Message msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
					    msg.setData(bundle);
					    mHandler.sendMessage(msg);
					    return;
        		    	
        		   }
        		   
        	}
        	
        }
        // Checked on every message that reaches this point. Earlier return paths skip it.
        if (w_msg.indexOf("GC_ExitFromSystemMenuConfirmation") != -1){
        	m_bSystemEnd = true;
        }
        
    }
    /**
     * Native code calls this per decoded frame. The first call cancels and drops the render
     * timeout. A render is requested only on the Java decoder view, only after connectServer ran
     * and only outside input-only mode.
     */
    public static void  renderCallbackForNative() {
        if ( mRenderTimer != null ) {
            mRenderTimer.cancel();
            mRenderTimer.purge();
            mRenderTimer = null;
        }
        if (gameServerConnected) {
            if (gcclientBufferView != null && !m_bInputonly ) {
                gcclientBufferView.requestRender();
            }
        }
    }
    
    /**
     * Logs the gap between two clock reads taken back to back, with no work in between.
     */
    public void renderCallback() {
    	long t1 = System.currentTimeMillis();

        // 時間計測のみ
        Log.v(TAG, "renderCallback       time       " + (System.currentTimeMillis() - t1) + "msec");
    }
    /**
     * The live UI control sees every click first. The buttons themselves act only after the native
     * thread clears sessionStartTaskProcessing, which happens once the client has connected.
     */
    @Override
    public void onClick(View view){
    	boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
    	if(w_mode) {
    		mStreamingUiControl.Click(view);
    	}else {
    		
    		mStreamingUiControlSub.Click(view);
    	}	
    	if (!sessionStartTaskProcessing) {		// ゲームサーバに接続されている
	    	switch (view.getId()) {
	    		case R.id.system_menu:
    		
    				// Press and release of input code 20, 100 ms apart. The sleep blocks the UI
    				// thread for that time.
    				GCGamePad.sendInput(20, 1);
    				try {
    					Thread.sleep(100);
    				} catch (InterruptedException e) {
    				}
    				GCGamePad.sendInput(20, 0);
	    			break;
	    		case R.id.settings:
	    			if(w_mode) {
		    			mStreamingUiControl.vibration();
	    			}else {
	    				mStreamingUiControlSub.vibration();
	    			}
	    			
	    			// The flag is set after startActivity, which is still before this activity's
	    			// onPause runs, so onPause takes the settings branch and skips the
	    			// notification and menu guide.
	    			transitToPreference();
	    			transitToPreference = true;
	    			break;
	    		case R.id.exit_menu:
	    			Resources res = getResources();
	    			// Confirmation dialog; only the positive button stops the session and
	    			// finishes, and cancel just closes it.
	    			new AlertDialog.Builder(StreamingModeActivity.this)
					.setTitle("")
					.setMessage(res.getString(R.string.inputonly_gamepad_exit))
					.setPositiveButton(res.getString(R.string.general_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopSession();

							finish();
						}
					})
					.setNegativeButton(res.getString(R.string.general_cancel), null)
					.show();
	    			break;
	    	}
    	}
    }
    /**
     * help guide
     */
    public void showMenuGuide(){
        boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
 
        if(w_mode) {
       		if (mStreamingUiControl != null){
       			mStreamingUiControl.ShowMenu();
        	}
        } else {
       		if (mStreamingUiControlSub != null){
       			mStreamingUiControlSub.ShowMenu();
        	}      
        }
    }
       
    /**
     * Closes the menu guide on the overlay chosen by the preference.
     */
    public void closeMenuGuide(){
    	boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
    	if(w_mode) {
    		mStreamingUiControl.CloseMenu();
    	}else {
    		mStreamingUiControlSub.CloseMenu();
    	}
 
        
    }


    /**
     * Sends a press of button code 9 and, only if that send returns true, releases it 100 ms later
     * on a new daemon timer thread.
     */
    private void sendSelectToGame(){
    	if ( GCGamePad.sendInput(GC_AXIS_BUTTON_9, 1)  ) {
			new Timer("PauseButtonReleaseTimer", true ).schedule(new TimerTask() {
                @Override
                public void run() {
                    GCGamePad.sendInput(GC_AXIS_BUTTON_9, 0);

				}
			}, 100);
		}
    }
    /**
     * Same press-and-delayed-release pattern for code 19, with the release on its own daemon
     * timer.
     */
    private void sendPauseToGame(){
		if ( GCGamePad.sendInput(GC_AXIS_PAUSE_BUTTON, 1)){
			new Timer("PauseButtonReleaseTimer", true ).schedule(new TimerTask() {
                @Override
                public void run() {
                    GCGamePad.sendInput(GC_AXIS_PAUSE_BUTTON, 0);

				}
			}, 100);
		}
    }

	/**
	 * Consumes every touch and forwards it to the live overlay. A pending changeContext first
	 * triggers one FocusChange.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (changeContext) {
			changeContext = false;
			FocusChange();
		}
		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if (w_mode) {
			mStreamingUiControl.onTouchEvent(event);
		} else {
			mStreamingUiControlSub.onTouchEvent(event);
		}
		return true;
	}

    static NotificationManager mNotificationManager;
	/**
	 * Two-bit flag set. PAUSE_SEND (1) is OR-ed in by onPause and STOP_STATUS (2) by onStop, so
	 * pause plus stop gives 3. onResume acts when bit 1 is set and resets the value to NOT_SEND.
	 */
	private int showGamepadPage = 0;
	private boolean sessionStartTaskProcessing = false;	// セッション開始処理中かどうか
	private boolean transitToPreference = false;		// Preferenceへの遷移中かどうか
	private final int NOT_SEND = 0;
	private final int PAUSE_SEND = 1;
	private final int STOP_STATUS = 2;

	//preferencemode send flg
	private int isPauseSend = NOT_SEND;
    /**
     * 15 × 60 × 1000 = 900000 ms in the background before the session is stopped and the activity
     * finished.
     */
    private final int BACKGROUND_IDLE_TIMEOUT = 15 * 60 * 1000;	// バックグラウンド時のidleタイムアウト
	private Timer mBackgroundedIdleTimer = null;
    /**
     * 1000 × 10 = 10000 ms allowed between connection and the first rendered frame.
     */
    private final int RENDER_TIMEOUT = 1000 * 10;	// 1フレーム目をレンダリングする（＝１画面表示される）までのタイムアウト
    private boolean vibrationEnabled = false;
    private StopSessionBroadcastReceiver stopBroadcastReceiver = new StopSessionBroadcastReceiver();
	private ResumeSessionBroadcastReceiver resumeBroadcastReceiver = new ResumeSessionBroadcastReceiver();

	/**
	 * Set to 1 when an error is stored while the activity is in the background. onResume then
	 * shows the stored dialog once the activity is back in the foreground.
	 */
	private int mErrorFlag = 0;
	private int mProgressDlg = 0;
	/**
	 * Cleared at the end of onPause and set again in onResume only when the PAUSE_SEND bit was
	 * present. Error dialogs and progress dismissal wait on it.
	 */
	private boolean isForeground = true;
	/**
	 * Null until connectServer runs on API 12 or later, so the key and motion dispatch methods
	 * fall back to super until then.
	 */
	private GamepadHandler mGamepadDeviceHandler = null;
    private String mErrorMessage = null;
    private String mErrorTitle = null;
	/*
	 * SetContextView -> onContentChanged -> OnResumed -> OnWindowFocusChanged
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
	
		super.onCreate(savedInstanceState);
		 Log.d(TAG, "onCreate");

		mStreamingModeActivity = this;
		changeContext = false;
        customLayout =  new GamepadViewGroup(mStreamingModeActivity); 
		gamepad_name = null;

        // Each getIdentifier call returns 0 when the layout is absent, and the generic
        // streaming_gamepad layout is used instead.
        int gamepad_resourceId = getResources().getIdentifier( "squareenixlastremnant", "layout", getPackageName() );
        int gamepadsub_resourceId =  getResources().getIdentifier( "squareenixlastremnant_2", "layout", getPackageName() );
        if (gamepad_resourceId != GAMEPAD_RES_NONE) {
        	gamepadView = getLayoutInflater().inflate(gamepad_resourceId,null);
        } else {
            gamepadView = getLayoutInflater().inflate(R.layout.streaming_gamepad,null);
        }
        
        if (gamepadsub_resourceId != GAMEPAD_RES_NONE) {
            	gamepadViewSub = getLayoutInflater().inflate(R.layout.squareenixlastremnant_2,null);
            } else {
            	gamepadViewSub = getLayoutInflater().inflate(R.layout.streaming_gamepad,null);
            }
     
        baselayoutView = getLayoutInflater().inflate(R.layout.baselayout, null);
        
        showProgressDialog();
        mProgressDlg = 1;
        
        commonInit();

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

        if (gcclientBufferView != null) {
        	customLayout.addView(gcclientBufferView);
        }
        if (gcclientNativeBufferView != null){
        	customLayout.addView(gcclientNativeBufferView);
        }
        if (savedInstanceState == null) {
    		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);

            // 背景用

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // In a FrameLayout later children draw on top: the video view first, then the base
            // layout, then the gamepad overlay.
            customLayout.addView(baselayoutView);


            if(w_mode){
                customLayout.addView(gamepadView);
	 			//ゲームパッド表示
	    		setContentView(customLayout);
                mStreamingUiControl = new StreamingUiControl();
                // Receives mHandler so the control can post input and CLOSEMENU messages back
                // here.
                mStreamingUiControl.StreamingUiControlInit(customLayout,gamepadView,mHandler);
                transaction.add(mStreamingUiControl, null);
            }else{
                customLayout.addView(gamepadViewSub);
 	 			//ゲームパッド表示
	    		setContentView(customLayout);
                mStreamingUiControlSub = new StreamingUiControl();
                mStreamingUiControlSub.StreamingUiControlInit(customLayout,gamepadViewSub,mHandler);
                transaction.add(mStreamingUiControlSub, null);
            }
        	transaction.commit();            
			// Records which overlay was built, for onResume to compare with the current
			// preference.
			gamepad_mode = w_mode;
        	
       	
        	if (gcclientBufferView != null){
       		gcclientBufferView.startRenderer();
        	}
        	if (gcclientNativeBufferView != null){
            	gcclientNativeBufferView.startRenderer();
        	}
        	// Arms a one-shot FocusChange for the first window focus or content change after the
        	// layout is set.
        	changeContext = true;

        	Button menuButton = (Button)findViewById(R.id.system_menu);
     		menuButton.setOnClickListener(this);

        	Button settingButton = (Button)findViewById(R.id.settings);
        	settingButton.setOnClickListener(this);
        	
	    	// The menu and settings buttons stay hidden; their listeners are still attached.
	    	menuButton.setVisibility(View.GONE);
	    	settingButton.setVisibility(View.GONE);

	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	customLayout.setKeepScreenOn(true);
        }

		IntentFilter filter = new IntentFilter(STOP_SESSION_BROADCAST_NAME);
		registerReceiver(stopBroadcastReceiver, filter);
        
		IntentFilter refilter = new IntentFilter(RESUME_SESSION_BROADCAST_NAME);
		registerReceiver(resumeBroadcastReceiver, refilter);
      
	}
	/**
	 * One-shot request to call FocusChange. It is set on creation, overlay swap, settings entry
	 * and MODECHG, and is consumed by the next focus change, content change or touch.
	 */
	private boolean changeContext = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		 Log.d(TAG, "onWindowFocusChanged");
    	// Once gamepad_name has been set by an INPUTCONFIG message, every focus change calls
    	// FocusChange even if no request is pending.
    	if (changeContext || gamepad_name != null) {
        	changeContext = false;
         	FocusChange();
    	}
 	}
	@Override
	public void onContentChanged(){
		super.onContentChanged();
		if (changeContext) {
		FocusChange();
		}
	}
	/**
	 * Tells the live overlay that window focus changed, choosing it by the same preference as the
	 * other dispatch methods.
	 */
	private void FocusChange(){
		boolean w_mode = 	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if (w_mode){
			mStreamingUiControl.WindowFocusChanged();			
		}else{
			mStreamingUiControlSub.WindowFocusChanged();						
		}
	}


	@Override
	protected void onUserLeaveHint() {
		Log.d(TAG, "onUserLeaveHint");
		super.onUserLeaveHint();

		if (!transitToPreference) {
		}
	}

	/**
	 * Pauses drawing and picks one of three paths. An ordinary background shows the menu guide and
	 * notification and puts the game to sleep. Leaving for settings puts the game to sleep without
	 * a notification and clears the settings flag. Finishing does neither. Every path arms the
	 * 15-minute idle timer that writes "timeout", stops the session and finishes.
	 */
	@Override
	protected void onPause(){
		 Log.d(TAG, "onPause");
		super.onPause();

		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
				
		isPauseSend |= PAUSE_SEND;
		//描画だけ止める ただし インプットオンリー時は描画をとめない
		if (gcclientBufferView != null && !m_bInputonly) {
			gcclientBufferView.onPause();
		}
		if (gcclientNativeBufferView != null) {
			gcclientNativeBufferView.onPause();
		}
		// The previous timer is cancelled here and the field is then overwritten by a new one.
		if (mBackgroundedIdleTimer != null) {
			mBackgroundedIdleTimer.cancel();
		}
		// isFinishing() false means the activity is only going to the background; the log text in
		// this branch does not match that case.
		if(isFinishing() == false) {
			 Log.d(TAG, "isFinishing");
			if (!transitToPreference) {		// Preferenceへの遷移時は実行させない

				showMenuGuide();
				setClientRunningNotification(true);
				sendSleepToGame(1);

				mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
				mBackgroundedIdleTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (gameServerConnected){
							try{
								OutputStream out = openFileOutput(LOCAL_FILE,
										Context.MODE_APPEND);
								String write_error ="timeout";
								out.write(write_error.getBytes());
								out.close();
								}catch(FileNotFoundException e)
								{}catch(IOException e){
								}
						}
						 // Runs on the timer's daemon thread after the full idle period with no
						 // onResume in between.
						 stopSession();
	 			         finish();
					}
				}, BACKGROUND_IDLE_TIMEOUT);
			} else {
				 Log.d(TAG, "not transitToPreference!");
				sendSleepToGame(1);

				// Reset so the next onPause is treated as an ordinary background again.
				transitToPreference = false;

				mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
				mBackgroundedIdleTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (gameServerConnected){
							try{
								OutputStream out = openFileOutput(LOCAL_FILE,
										Context.MODE_APPEND);
								String write_error ="timeout";
								out.write(write_error.getBytes());
								out.close();
								}catch(FileNotFoundException e)
								{}catch(IOException e){
								}
						}
						 stopSession();
	 			         finish();
					}
				}, BACKGROUND_IDLE_TIMEOUT);
			}
			
		} else {
			 Log.d(TAG, "not isFinishing");
			// A finishing activity still gets a timer, although its body only repeats the
			// connected check before writing the file.
			mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
			mBackgroundedIdleTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					 Log.d(TAG, "check condition");
					if (gameServerConnected) {
						Log.d(TAG, "Server already connected");
						if (gameServerConnected){
							try{
								OutputStream out = openFileOutput(LOCAL_FILE,
										Context.MODE_APPEND);
								String write_error ="timeout";
								out.write(write_error.getBytes());
								out.close();
								}catch(FileNotFoundException e)
								{}catch(IOException e){
								}
						}
					}
					 stopSession();
 			         finish();
				}
			}, BACKGROUND_IDLE_TIMEOUT);
			 Log.d(TAG, "onPause finish");
		}
		isForeground = false;
	}
	/**
	 * A nonzero flag presses input code 116 and GCGamePad.Pause(1); zero presses 117 and Pause(0).
	 * The release follows 150 ms later on a daemon timer, and only when the press send returned
	 * true. Pause is called either way.
	 */
	private void sendSleepToGame(int w_flag){

		if (w_flag != 0){
			if ( GCGamePad.sendInput(116, 1)  ) {
				new Timer("PauseButtonReleaseTimer", true ).schedule(new TimerTask() {
	                @Override
	                public void run() {
	                    GCGamePad.sendInput(116, 0);
					}
				}, 150);
				
			}
			GCGamePad.Pause(1);		
		}else{
			if ( GCGamePad.sendInput(117, 1)  ) {
				new Timer("PauseButtonReleaseTimer", true ).schedule(new TimerTask() {
	                @Override
	                public void run() {
	                    GCGamePad.sendInput(117, 0);
					}
				}, 150);
			}
			GCGamePad.Pause(0);
				
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		 Log.d(TAG, "onNewIntent");
		super.onNewIntent(intent);

		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 Log.d(TAG, "onResume");
		if (mBackgroundedIdleTimer != null) {
			// バックグラウンド時タイムアウトのタイマーがかかっているので解除
			mBackgroundedIdleTimer.cancel();
			mBackgroundedIdleTimer.purge();
			mBackgroundedIdleTimer = null;
		}
		setClientRunningNotification(false);

		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);

		if (gamepad_mode != w_mode){
			
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            
            // The views are re-added in the same order as in onCreate so the video stays under the
            // overlay.
            customLayout.removeAllViews();
            
            if (gcclientBufferView != null) {
            	customLayout.addView(gcclientBufferView);
            }
            if (gcclientNativeBufferView != null){
            	customLayout.addView(gcclientNativeBufferView);
            }

            customLayout.addView(baselayoutView);
            
            if(w_mode){
                customLayout.addView(gamepadView);
	 			//ゲームパッド表示
                mStreamingUiControl = new StreamingUiControl();
                mStreamingUiControl.StreamingUiControlInit(customLayout,gamepadView,mHandler);
                // The old control's fragment is removed and its reference set to null, leaving one
                // live control for the preference-driven dispatch.
                if (mStreamingUiControlSub != null)
                {
                	transaction.remove(mStreamingUiControlSub);
                }
                mStreamingUiControlSub = null;
                transaction.add(mStreamingUiControl, null);
            }else{
                customLayout.addView(gamepadViewSub);
 	 			//ゲームパッド表示
                mStreamingUiControlSub= new StreamingUiControl();
                mStreamingUiControlSub.StreamingUiControlInit(customLayout,gamepadViewSub,mHandler);
                if (mStreamingUiControl != null)
                	{
                	transaction.remove(mStreamingUiControl);
                	}
                mStreamingUiControl  = null;
                transaction.add(mStreamingUiControlSub, null);
            }
 			//ゲームパッド表示
            setContentView(customLayout);
        	transaction.commit();
	         // Sleeps 100 ms on the UI thread after committing the fragment change.
	         try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gamepad_mode = w_mode;
	
			changeContext = true;
	
		}




		// INVISIBLE keeps the gamepad's layout space while hiding it; setEnabled is switched along
		// with the visibility.
		showGamepad = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_show_checkbox_key", true);

		RelativeLayout gamepadLayout = (RelativeLayout) findViewById(R.id.gamepad_layout);
		if (gamepadLayout != null) {			// ゲームパッドのレイアウトが読み込まれている
			if (showGamepad) {
				gamepadLayout.setVisibility(View.VISIBLE);
				gamepadLayout.setEnabled(true);
			}else {					// ゲームパッドを表示しないように設定されている
				gamepadLayout.setVisibility(View.INVISIBLE);
				gamepadLayout.setEnabled(false);				
			}
		}
		closeMenuGuide();
        // Changes only the field; the layout visibility has already been applied above.
        if (m_bInputonly) showGamepad = true;	

		// Runs only after a pause. It resets the flags, sends the wake input, resumes the views
		// and marks the activity foreground; an input-only session skips resuming the Java
		// renderer just as onPause skipped pausing it.
		if ((isPauseSend & PAUSE_SEND) != 0){

			if ((isPauseSend & STOP_STATUS) != 0 ) {
			}
			isPauseSend = NOT_SEND;
			sendSleepToGame(0);

			if (gcclientBufferView != null && !m_bInputonly) {
				gcclientBufferView.onResume();
			}
		

			if (gcclientNativeBufferView != null){
				gcclientNativeBufferView.onResume();
				
			}
		
			isForeground = true;
			
		}
		// After stopSession, or when nothing was started, both flags are false and a new session
		// starts from the current intent's extras.
		if (!gameServerConnected && !sessionStartTaskProcessing) {	// セッションスタートも何も実行されていない
			commonInit();
		}
		// A deferred error or a connection that finished while hidden is handled here. When
		// mProgressDlg is 2, the progress dialog is dismissed and the state returns to 0.
		if (isForeground){
        	if (mErrorFlag != 0) {
        		displayErrorDialog();
        	}
        	if (mProgressDlg==2){
        		dismissProgressDialog();
        		mProgressDlg =0;
        	}
			
		}

	}
	/**
	 * Only on API 11 and later. Enabling posts an ongoing notification, with
	 * R.string.notification_message as its id, that reopens this activity with NEW_TASK and
	 * SINGLE_TOP. Disabling cancels every notification this app has posted.
	 */
	private void setClientRunningNotification(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    		if (enable == true) {
    	        Intent notificationIntent = new Intent(getApplicationContext(),StreamingModeActivity.class);
    	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

    	        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),0,notificationIntent,0);
    	        
    	        NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(getResources().getString(R.string.app_title))
                        .setContentText(getResources().getString(R.string.notification_message))
                        .setOngoing(true)
                        .setTicker(getResources().getString(R.string.notification_ticker))
                        .setContentIntent(contentIntent);

    	        mNotificationManager.notify(R.string.notification_message, mBuilder.build());
    		}else {
    			mNotificationManager.cancelAll();
    		}
        	
        }		
	}

	@Override
	protected void onStop() {
		 Log.d(TAG, "onStop");
		super.onStop();
		isPauseSend |= STOP_STATUS;
	}

	@Override
	protected void onDestroy() {
	
		 Log.d(TAG, "onDestroy");

		if (isForeground){
			dismissProgressDialog();
		}
		mProgressDlg=0;
		setClientRunningNotification(false);
		unregisterReceiver(stopBroadcastReceiver);
		unregisterReceiver(resumeBroadcastReceiver);

		if (mNotificationManager != null) {
    		mNotificationManager.cancelAll();
    	}

		gameServerConnected = false;
		clientNativeThread = null;		
		gcclientBufferView = null;
		gcclientNativeBufferView = null;

		//自プロセスをKillします。
		  android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
 	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// A connected gamepad handler gets each motion event first; anything it declines goes to
		// the default dispatch.
		return  ((mGamepadDeviceHandler != null && mGamepadDeviceHandler.dispatchGenericMotionEvent(ev)) ? true : super.dispatchGenericMotionEvent(ev));
	}
 	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Key events follow the same order. On ACTION_DOWN, key code 6 stops the session but the
		// event is still passed on to super.
		if (mGamepadDeviceHandler != null && mGamepadDeviceHandler.dispatchKeyEvent(e)) {
			return true;
		} else {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				Log.d("KeyCode", "KeyCode:6=" + e.getKeyCode());

				if (6 == e.getKeyCode()) {	// KEYCODE_ENDCALL
					stopSession();
				}
			}
			return super.dispatchKeyEvent(e);
		}
	}

	/**
	 * ゲーム開始前の初期化処理
	 */
 	private void commonInit() {
 				 Log.d(TAG, "commonInit");
		// フラグをリセット
		sessionStartTaskProcessing = true;

		Intent intent = getIntent();
		String hostname = null;
		int port = 0;
		String securitytoken = null;
		long starttime = 0;
		m_bInputonly = false;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			hostname = bundle.getString("hostname");
			port = bundle.getInt("port");
			securitytoken = bundle.getString("securitytoken");
			starttime = bundle.getLong("starttime");
			mUserId     = bundle.getString("userinfo");
			mSystemtype = bundle.getString("systemtype");
			mPurchased = bundle.getBoolean("purchase");
			mPlaytime = bundle.getInt("playtime");
			Log.d(TAG, "Client playtime " + mPlaytime);
			if (securitytoken != null && securitytoken.indexOf("INPUTONLY") != -1) {
				m_bInputonly = true;
				mSystemtype = "0x100";
			}
		}
		startSession( hostname,  port,  securitytoken,  starttime);
	}
 	

	/**
 	 * ゲームセッション開始
 	 */
 	private void startSession( String hostname, int port, String token ,long start_time ) {

		long time_line = System.currentTimeMillis() - 5000;

        int w_timeover = 0;
 		Log.d(TAG,"startSession hostname:" + hostname + " port:" + String.valueOf(port) + " start_time" + String.valueOf(start_time) + " time_line" + String.valueOf(time_line) );

 		if (time_line > start_time ) {
 			w_timeover = 1;
 		}
        if ( hostname == null || port == 0|| token == null ||  w_timeover != 0) {
		
		String errorMessage = ErrorCodeManager.getCommonErrorMessage();
		String errorTitle = ErrorCodeManager.getCommonErrorTitle();
		displayError(errorTitle, errorMessage);

        } else {
	        int sampleRate = 48000;
    	    int framesPerBuffer = 1024;
        	// Starts from 48000 Hz and 1024 frames. On API 17 and later the device's output
        	// frames-per-buffer replaces 1024, and a positive DeviceInfo buffer size then
        	// overrides both values.
        	if (Build.VERSION.SDK_INT >= 17 ){
        	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        	    String frames = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
    	        if (frames != null){
        	        framesPerBuffer = Integer.parseInt(frames);
        	    }
        	}
        	// Example: system type "0x200" gets 44100 Hz but still the native decoder, since only
        	// 0x100 and 0x101 choose the Java view.
        	if(mSystemtype.equals("0x200") || mSystemtype.equals("0x100")){
            	    sampleRate = 44100;
        	}
    	    int size = DeviceInfo.getAudiobufferSize();
        	if (size > 0){
            	    framesPerBuffer = size;
        	}
    	    Log.d("streaming" , " decided sample rate " + sampleRate  + " decided frame size" + framesPerBuffer);

            GCGamePad.setOpenslesAudio(sampleRate, framesPerBuffer);
    		int configuration = DeviceInfo.getDecoderConfiguration();

    	    if(mSystemtype.equals("0x100") || mSystemtype.equals("0x101") ){   // java decoder only
            	gcclientBufferView = new GCClientBufferView(SharedApplication.getInstance().getApplicationContext());
            	GCGamePad.set_decoder_type(0,configuration);

    	    }
    	    else {  			// native decoder
            	gcclientNativeBufferView = new GCClientNativeBufferView(SharedApplication.getInstance().getApplicationContext());            	
            	GCGamePad.set_decoder_type(1,configuration);

   	    	}
            
            startClient(hostname,port,token);
        	

		}
	 }

	/**
	 * Sleeps on the calling thread and ignores interruption.
	 */
	private void Sleep(int millis){
		try {
			Thread.sleep(millis);
		}catch(InterruptedException ex){
			
		}
		
	}

	
	
	/**
	 * Address and token are set before the thread starts, because its run method calls
	 * CreateClient.
	 */
	public void startClient(String hostname,int port,String securitytoken){
		Log.d(TAG,"startClient");

		clientNativeThread = new GCClientNativeThread();
		GCGamePad.setServerAddress(hostname,port);
		GCGamePad.setSecurityToken(securitytoken);
		
		clientNativeThread.start();
			
	}
	/**
	 * Maps the server's close reason and key to a result. In input-only mode it shows a connect
	 * failure, a normal-end message, or stops and returns to the browser. Otherwise reasons 1, 2,
	 * 3 and 13 show a notice, at once or deferred, and any other reason stops the session and
	 * finishes.
	 */
	protected void onStopNativeThread(){
		Log.d(TAG,"onStopNativeThread");
		int w_endcode = GCGamePad.getServerSideCloseReason();
		int w_closekey = GCGamePad.getServerSideCloseKey();
		Log.d("endcode = " + Integer.toString(w_endcode) + "closekey =" + Integer.toString(w_closekey));
		
		if (m_bInputonly) {
			// The connect-failure case requires reason 0 with close key -1 and no system-menu
			// exit.
			if ( !m_bSystemEnd  && !m_bstartingGame  && w_endcode == 0 && w_closekey == -1) {
				String errorMessage = getResources().getString(R.string.error_message_connect_fail);
			 	String errorTitle = ErrorCodeManager.getCommonErrorTitle();
			 	displayError(errorTitle, errorMessage);
			} else if ( w_endcode == 6 || (w_endcode == 0 && w_closekey != -1)) 
			{
				String errorMessage = getResources().getString(R.string.error_normal);
			 	String errorTitle = ErrorCodeManager.getCommonErrorTitle();
			 	displayError(errorTitle, errorMessage);
				
				
			}else{
				// session stop send from gamepad,or pause.
				stopSession();
				returntoBrowserForInputOnly();
			}
		} else {
			String errorMessage;
			String errorTitle;
	        switch (w_endcode) {
	            // アイドルタイムアウト
	            case 1:
	                errorMessage = SharedApplication.getInstance().getString(R.string.streaming_idle_timeout);
	                errorTitle = SharedApplication.getInstance().getString(R.string.streaming_notice);

	                // Same store-then-show-or-defer steps as displayError.
	                setErrorDialog(errorTitle, errorMessage);
	                if (isForeground){
	                	displayErrorDialog();
	                } else {
	                	mErrorFlag = 1;
	                }
	                break;

	            // 定時終了、プレイ時間超過
	            case 2:
	            case 3:
	                errorMessage = SharedApplication.getInstance().getString(R.string.streaming_paid_time_exceed);
	                errorTitle = SharedApplication.getInstance().getString(R.string.streaming_notice);
	                setErrorDialog(errorTitle, errorMessage);
	                if (isForeground){
	                	displayErrorDialog();
	                } else {
	                	mErrorFlag = 1;
	                }
	                break;

	            // 接続乱れ
	            case 13:
	                errorMessage = SharedApplication.getInstance().getString(R.string.streaming_stuck_connection);
	                errorTitle = ErrorCodeManager.getCommonErrorTitle();
	                setErrorDialog(errorTitle, errorMessage);
	                if (isForeground){
	                	displayErrorDialog();
	                } else {
	                	mErrorFlag = 1;
	                }
	                break;
	            default:
	            	stopSession();
	           	 	finish();
	        }
        }
	}

	/**
	 * Stores the texts and shows them now in the foreground. In the background it sets mErrorFlag
	 * so onResume shows them. The render and idle timers call this from their own threads.
	 */
	public void displayError(String errorTitle, String errorMessage) {
		
      setErrorDialog(errorTitle, errorMessage);

     if (isForeground){
         	displayErrorDialog();
	} else {
         	mErrorFlag = 1;
	}		
		
	}

	/**
	 * Tells the browser to stop its web session and stops then destroys the native client, in that
	 * order. It also releases both video views, stops the live overlay, clears the connection and
	 * starting flags and cancels all notifications.
	 */
	private void stopSession() {
		Log.d("stopSession(StreamingMode)");

        String[] broadcastNames = {
                "jp.ralrerio.browser.stopWebSession"
        };

        for (String broadcastName : broadcastNames) {
            Intent i = new Intent(broadcastName);
            sendBroadcast(i);

        }

 		if (isForeground){
			dismissProgressDialog();
                }else{
 		   mProgressDlg = 1;
          	}
		
 		GCGamePad.stopClient();
 		
 		if (gcclientBufferView != null){
 			gcclientBufferView.exitView();			
 			gcclientBufferView = null;
 		}
 		if (gcclientNativeBufferView != null){
 			gcclientNativeBufferView = null;
 		}
 		
		GCGamePad.DestroyClient();
		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if(w_mode) {
			mStreamingUiControl.stopSession();
		}else {
			mStreamingUiControlSub.stopSession();
		}
		gameServerConnected = false;

		// フラグをリセット
		sessionStartTaskProcessing = false;
    	mNotificationManager.cancelAll();
	}
	private void setErrorDialog(String title, String message) {
		mErrorMessage = message;
		mErrorTitle = title;
	}
	/**
	 * Falls back to the common title and, for the message, to the connect-failure text in
	 * input-only mode or the common message otherwise. OK and back-cancel both stop the session,
	 * then return to the browser in input-only mode or finish.
	 */
	private void displayErrorDialog() {

		dismissProgressDialog();
		mProgressDlg = 0;

		if (mErrorTitle == null) {
			mErrorTitle = ErrorCodeManager.getCommonErrorTitle();
		}
		if (mErrorMessage == null) {
			if (m_bInputonly) {
				mErrorMessage = getResources().getString(R.string.error_message_connect_fail);
			} else {
				mErrorMessage = ErrorCodeManager.getCommonErrorMessage();
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle(mErrorTitle);
        builder.setMessage(mErrorMessage);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton(getResources().getString(R.string.general_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int item) {
                            dialog.dismiss();
                            stopSession();
                    		if (m_bInputonly) {
                    			returntoBrowserForInputOnly();
                    		} else {
                            finish();
                    		}

                        }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    stopSession();
            		if (m_bInputonly) {
            			returntoBrowserForInputOnly();
            		} else {
                    finish();
            		}
                }
        });


        AlertDialog alert = builder.create();
        alert.setOwnerActivity(this);
        
        alert.show();

	}
	
	private void transition(Intent intent) {
	    startActivity(intent);
	    finish();
	}

	/**
	 * Opens the input-only or the normal settings activity with CLEAR_TOP, passing the user id and
	 * gamepadmode. gamepadmode is 1 only when m_game_title equals 6. changeContext is set so
	 * FocusChange runs after returning.
	 */
	private void transitToPreference() {
		if (m_bInputonly) {

			StreamingModeActivity.this.changeContext  = true;

			Intent intent = new Intent(getApplicationContext(), StreamingModeInputOnlyPreferenceActivity.class);
			if (m_game_title == MURDEREDSOULSUSPECT){
				intent.putExtra("gamepadmode", Integer.parseInt("1"));
			}else{
				intent.putExtra("gamepadmode", Integer.parseInt("0"));					
			}
			intent.putExtra("userinfo", mUserId);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else
		{

			StreamingModeActivity.this.changeContext  = true;

			Intent intent = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);
			if (m_game_title == MURDEREDSOULSUSPECT){
				intent.putExtra("gamepadmode", Integer.parseInt("1"));
			}else{
				intent.putExtra("gamepadmode", Integer.parseInt("0"));					
			}
			intent.putExtra("userinfo", mUserId);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

    
	/**
	 * Overlay mode that the current layout was built for; true is the main overlay.
	 */
	private boolean gamepad_mode = true;

	/**
	 * Sends input code 0 with value 0.
	 */
	public void sendMessage(){
		GCGamePad.sendInput(0,0);
	}
    /**
     * Synchronous version of the Handler's input cases, run on the caller's thread. sendvalue
     * aliases the caller's array, so the -1 substitution and clamping change the caller's data.
     * MOUSE_BUTTONL needs three elements; MODECHG and GAME_CONFIG send nothing.
     */
    public void sendMessage( int mg_type,int[] sdvalue ) {

    		
    	int[] sendvalue ={0,0};
    	switch( mg_type ) {
		    case MESSAGE_TYPE_DPAD:
			    sendvalue = sdvalue;
			    int value= sendvalue[1];
			    if (value == 0) {
			    	sendvalue[0] = -1;
			    }
	    	GCGamePad.sendInput(10000,sendvalue[0]);
		        break;
		    case MESSAGE_TYPE_KEY:
		    	sendvalue = sdvalue;  
			    GCGamePad.sendInput(sendvalue[0],sendvalue[1]);
		    	break;
		    case MESSAGE_TYPE_MOUSE_BUTTONL:
			    sendvalue = sdvalue;	
		       	if ((sendvalue[0] >=0)&& (sendvalue[1] >=0)){
		    	   GCGamePad.sendMouse(GC_AXIS_MOUSE_X,sendvalue[0],GC_AXIS_MOUSE_Y,sendvalue[1]);
		       	}
	
		       	GCGamePad.sendInput(GC_AXIS_MOUSE_BUTTON_LEFT,sendvalue[2]);
		    	break;
		    case MESSAGE_TYPE_MOUSE_POS:
			    sendvalue = sdvalue;
		       	if ((sendvalue[0] >=0)&& (sendvalue[1] >=0)){
		    	   GCGamePad.sendMouse(GC_AXIS_MOUSE_X,sendvalue[0],GC_AXIS_MOUSE_Y,sendvalue[1]);
		       	}
		       	break;
		    case MESSAGE_TYPE_ANALOGL:
		    	sendvalue = sdvalue;	
		    	if  (sendvalue[0] > ANALOG_MAX_DATA){
		    		sendvalue[0] = ANALOG_MAX_DATA;
		    	}
		    	if(sendvalue[0] < ANALOG_MIN_DATA){
		    		sendvalue[0] = ANALOG_MIN_DATA;
		    	}
		    	if (sendvalue[1] > ANALOG_MAX_DATA){
		    		sendvalue[1] = ANALOG_MAX_DATA;
		    	}
		    	if(sendvalue[1] < ANALOG_MIN_DATA){
		    		sendvalue[1] = ANALOG_MIN_DATA;
		    	}

		       GCGamePad.sendInput(GC_AXIS_ANALOGL_X,sendvalue[0]);
		       GCGamePad.sendInput(GC_AXIS_ANALOGL_Y,sendvalue[1]);
		        break;
		    case MESSAGE_TYPE_ANALOGR:
		    	sendvalue = sdvalue;
		    	if  (sendvalue[0] > ANALOG_MAX_DATA){
		    		sendvalue[0] = ANALOG_MAX_DATA;
		    	}
		    	if(sendvalue[0] < ANALOG_MIN_DATA){
		    		sendvalue[0] = ANALOG_MIN_DATA;
		    	}
		    	if (sendvalue[1] > ANALOG_MAX_DATA){
		    		sendvalue[1] = ANALOG_MAX_DATA;
		    	}
		    	if(sendvalue[1] < ANALOG_MIN_DATA){
		    		sendvalue[1] = ANALOG_MIN_DATA;
		    	}
		       GCGamePad.sendInput(GC_AXIS_ANALOGR_X,sendvalue[0]);
		       GCGamePad.sendInput(GC_AXIS_ANALOGR_Y,sendvalue[1]);		    	
		        break;
		    case MESSAGE_TYPE_MODECHG:			        
		case MESSAGE_TYPE_GAME_CONFIG:	       
		    	break;
		               
		    default:
		
	}

    }
    /**
     * Press, 100 ms sleep on the current thread, then release of the same key code through
     * sendMessage.
     */
    private void sendKeyWithOnePushButton(int sendValue){
    	int[] sendvalue1 = new int[]{sendValue,1};
		sendMessage(MESSAGE_TYPE_KEY,sendvalue1);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		int[] sendvalue2 = new int[]{sendValue,0};
		sendMessage(MESSAGE_TYPE_KEY,sendvalue2);
    	
    }

    

    /**
     * Sends at most once and only in input-only mode. The flag is set before sending, so a failed
     * send is not retried. A purchased user gets "GAMESTART:<title>;p<user>;1;-1;", otherwise
     * "...;0;<playtime>;". Returns false when nothing was sent.
     */
    private boolean sendStartGameMsg() {
    	boolean result = false;
    	if (!m_bStartGameMsg) {
    		if (m_bInputonly) {
				m_bStartGameMsg = true;
				String msg;
	      		if (mPurchased) {
	       	        msg = String.format("GAMESTART:%s;p%s;1;-1;", "SquareEnixLastRemnant", mUserId);
	      		} else {
			        msg = String.format("GAMESTART:%s;p%s;0;%d;","SquareEnixLastRemnant",mUserId,mPlaytime);
	      		}
	      		
	      		Log.d(msg);
 	            result = GCGamePad.sendAppMessage(msg);

    		}
    	}
	    return result;
    }
    public Boolean isInputOnly() {
		return m_bInputonly;
		
    }
     /**
     * インプットオンリー用、ブラウザへ戻る
     */
    private void returntoBrowserForInputOnly() {
    	
    	Intent intent = new Intent(getApplicationContext(),GCBrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	
	}

	/**
	 * Native method called on the client thread right after connection.
	 */
	private static native void gc_set_object();
	/**
	 * Polls every 100 ms until the native view reports its surface ready; the Java view has no
	 * wait. It then calls CreateClient. On 0 it runs the connected callback and gc_set_object,
	 * cancels the render timer and clears sessionStartTaskProcessing. On any other result the
	 * thread ends and the flag keeps its value.
	 */
	public class GCClientNativeThread extends Thread {

        boolean endClient = false;

		/**
         * コンストラクタ
         */
		public GCClientNativeThread() {
				super();
	            String nativeThreadName = new String("StreamingModeNativeThread");
	            setName(nativeThreadName);
		}

		@Override
		public void run() {

			if(gcclientNativeBufferView != null) {
				// サーフェスの準備ができるまで待つ
				while(!gcclientNativeBufferView.getSurfaceFlag()) {
					Sleep(100);
				}
			}
			if (GCGamePad.CreateClient() == 0) {		// サーバ接続が成功した
				
				clientConnectedCallback();		// 状態を接続済みにする

		        
				gc_set_object();
				  // This cancels the timer that clientConnectedCallback armed moments earlier,
				  // ending the first-frame timeout at this point.
				  if ( mRenderTimer != null ) {
			            mRenderTimer.cancel();
			            mRenderTimer.purge();
			            mRenderTimer = null;
			        }

				
		        
					try{

						sessionStartTaskProcessing = false;
						endClient = false;


					} catch (Exception e) {
						Log.stackTrace(e);
					}
	        }	
		}
	}
	
	/**
	 * FrameLayout root for the video, base and gamepad views, built on the application context;
	 * onLayout only delegates.
	 */
	private class GamepadViewGroup extends FrameLayout {
	    public GamepadViewGroup(Context context) {
	        super(context.getApplicationContext());
	    }

	    @Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	        super.onLayout(changed, l, t, r, b);
	       
	    }
	}

    /**
     * Calls the activity's onResume directly when the resume broadcast arrives, running the same
     * timer, overlay and wake logic as a real resume.
     */
    class ResumeSessionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ResumeSessionBroadcastReceiver#onReceive(Streaming)");
            onResume();
        }
    }

	/**
	 * Calls onPause directly when the stop broadcast arrives, which pauses the game and arms the
	 * idle timer as a real pause would.
	 */
	class StopSessionBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Log.d("StopSessionBroadcastReceiver#onReceive(Streaming)");
	        onPause();
	    }
	}
}
