/*
 * Runs one streaming game session on screen. It reads the server address, token and account values
 * from the launching intent, sets up native audio and video through GCGamePad, and starts a native
 * thread; native callbacks come back through static methods and the static handler. A video view,
 * a button overlay and one of two gamepad layouts (picked by a shared preference) are stacked in
 * one root layout. onPause pauses the native side and arms a 180-second background timer, and
 * onResume undoes that, rebuilds the layout when the mode preference changed, and starts a new
 * session once the old one was stopped. Dialogs asked for while the activity is hidden are parked
 * in pendingDialog and pendingAction and replayed on the next visible onResume.
 */
package jp.co.ralretro.base.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import activity.BaseActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import app.streaming.gamepad.GamepadFragment;
import app.streaming.gamepad.GamepadInputHandler;
import logging.AppLogger;
import util.AudioConfig;
import render.GameGLView;
import render.NativeBufferView;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.ralrerio.app.SharedApplication;
import jp.ralrerio.browser.GCBrowserActivity;

/**
 * Listens to clicks on the menu and settings buttons itself; most session state sits in static
 * fields so that the static native callbacks and the handler can reach it without an instance.
 */
public class StreamingModeActivity extends BaseActivity implements
        View.OnClickListener {
	private static final String TAG = "streaming";

	/**
	 * Created and started by initSession with this activity passed in; it is only dropped in
	 * onDestroy.
	 */
	private StreamingNativeThread streamingThread = null;
	/**
	 * Video view used when the system type is neither 0x100 nor 0x101; stopSession and onDestroy
	 * set it back to null.
	 */
	NativeBufferView clientSubView = null;
	// ゲームサーバと接続中か判定
	static boolean gameServerConnected = false;
	/**
	 * Read from the show-buttons preference in each onResume and forced to true in input-only
	 * mode.
	 */
	private boolean gamepadShowEnabled = true;
	// UI更新フラグ
	boolean uiNeedsRefresh = false;
	// レンダリング用タイマー
	static Timer mRenderTimer = null;
	// ゲームパッドかRibbonか
	private boolean gamepadMode = true;
	// セッション開始処理中か
	boolean sessionActive = false;
	/**
	 * Set once an INPUTCONFIG message names the expected title or the ribbon layout, and cleared
	 * by stopCallbackForNative; onNativeStop uses it to choose between the game-finished and
	 * session-closed outcomes.
	 */
	private static boolean m_bstartingGame = false;
	/**
	 * Once true, later matching PUTCONFIG messages post no further game config message to the
	 * handler.
	 */
	private static boolean m_bConnectGame = false;
	/**
	 * Set when the settings button opens the preference screen, so the following onPause arms the
	 * timeout task with kind 1 instead of 0 and skips the notification; onPause clears it again.
	 */
	private boolean transitToPreference = false;
	/**
	 * Background timeout armed in onPause and cancelled in onResume; onGameServerConnected also
	 * treats a non-null value as a sign that the activity was paused while connecting.
	 */
	private Timer idleTimer = null;
	/**
	 * Registered in onCreate for the stop broadcast and unregistered in onDestroy.
	 */
	private SessionBroadcastReceiver stopReceiver = new SessionBroadcastReceiver(
			this, 1);

	/**
	 * Registered in onCreate for the resume broadcast and unregistered in onDestroy.
	 */
	private SessionBroadcastReceiver resumeReceiver = new SessionBroadcastReceiver(
			this, 0);

	/**
	 * Assigned by every updateNotification call; stopSession cancels all notifications through it.
	 */
	static NotificationManager notificationManager = null;

	/**
	 * 1 while an error dialog waits for the activity to become visible; onResume shows it, and
	 * initSession resets it to 0 once valid connection values are found.
	 */
	private int pendingDialog = 0;
	/**
	 * 2 asks the next visible onResume to dismiss the dialog; 1 is set in onCreate and
	 * stopSession.
	 */
	private int pendingAction = 0;
	/**
	 * Cleared at the end of onPause and set again in onResume only when the pause bit in
	 * pauseFlags was set.
	 */
	private boolean activityVisible = true;

	/**
	 * Null until the game server connects, so key and motion events before that go straight to the
	 * framework.
	 */
	private GamepadInputHandler inputHandler = null;

	/**
	 * Bit 1 is set in onPause and bit 2 in onStop; onResume tests bit 1 and then clears every bit
	 * at once.
	 */
	private int pauseFlags = 0;

	/**
	 * Bundle key under which the FAIL_START message carries the result code parsed from a
	 * GAMESTART reply.
	 */
	private static final String MESSAGE_ERROR = "error";
	public static final String INTENT_KEY_RESTART_GAME = "restart_game";

	/**
	 * Bundle key for the two-element int array sent with the GAME_CONFIG message.
	 */
	private static final String MESSAGE_KEY = "sendValue";
	private static final int FINALFANTACY7 = 0;
	private static final int FINALFANTACY8 = 1;
	private static final int FINALFANTACY13 = 2;
	private static final int SEASONOFMISTERY = 3;
	private static final int LASTREMNANT = 4;
	/**
	 * Signed bounds for analog axis values, symmetric around zero.
	 */
	private static final int ANALOG_MAX_DATA = 65535;
	private static final int ANALOG_MIN_DATA = -65535;

	/**
	 * Shifting by zero leaves each value as written, so the mouse axis codes are 256 to 259 and
	 * the analog stick codes below are 128 to 131.
	 */
	private static final int GC_AXIS_MOUSE_X = (256 << 0);
	private static final int GC_AXIS_MOUSE_Y = (257 << 0);
	private static final int GC_AXIS_MOUSE_BUTTON_LEFT = (258 << 0);
	private static final int GC_AXIS_MOUSE_BUTTON_RIGHT = (259 << 0);
	private static final int GC_AXIS_ANALOGL_X = (128 << 0);
	private static final int GC_AXIS_ANALOGL_Y = (129 << 0);
	private static final int GC_AXIS_ANALOGR_X = (130 << 0);
	private static final int GC_AXIS_ANALOGR_Y = (131 << 0);

	/**
	 * Of the title ids, only this one is compared here: onClick passes ribbon mode 1 to the
	 * settings screen when m_game_title equals 6.
	 */
	private static final int MURDEREDSOULSUSPECT = 6;

	/**
	 * The ids continue from 5; the next one is 5 + 2 = 7 because 6 is already used above, and the
	 * three after it count up to 8, 9 and 10.
	 */
	private static final int FINALFANTACY13_2 = 5;
	private static final int FINALFANTACY13_3 = FINALFANTACY13_2 + 2;
	private static final int FINALFANTACY1 = FINALFANTACY13_3 +1;
	private static final int FINALFANTACY2 = FINALFANTACY1 +1;
	private static final int FINALFANTACY3 = FINALFANTACY2 +1;

	/**
	 * The mode preference decides which of the two controls is in use; every caller picks between
	 * them by reading the same preference, and onResume drops the unused one when the mode
	 * changes.
	 */
	static GamepadFragment mStreamingUiControl = null;
	static GamepadFragment mStreamingUiControlSub = null;
	/**
	 * True when the security token contains INPUTONLY; it forces system type 0x100, stops GL
	 * render requests and changes which end-of-session dialog onNativeStop shows.
	 */
	static boolean m_bInputonly = false;

	/**
	 * Guards the GAMESTART message so that input-only mode sends it at most once.
	 */
	private static boolean m_bStartGameMsg=false;
	/**
	 * Purchase state and play time come from the intent and only shape the GAMESTART message
	 * fields.
	 */
	private boolean purchased=false;
	private int playTime=0;

	/**
	 * Static so that the static native callback can put the user info into the GAMESTART message.
	 */
	static String userInfo =null;
	static String systemType =null;

	private static final String INPUT_DEVICE_HEADER = "SQEX ";
	private static final String INPUT_DEVICE_FOOTER = ";Android";
	/**
	 * Header, title name and footer joined into the single device name that onGameServerConnected
	 * hands to the native side.
	 */
	private static final String INPUT_DEVICE_VALUE = INPUT_DEVICE_HEADER
			+ "SquareEnixLastRemnant" + INPUT_DEVICE_FOOTER;

	public static final String LOCAL_FILE = "squareenix_lastremnant";
	static private final int GAMEPAD_RES_NONE = 0;
	/**
	 * Starts at GAMEPAD_RES_NONE (0), which is not the ribbon title id checked in onClick.
	 */
	static private int m_game_title = GAMEPAD_RES_NONE;
	/**
	 * Set when a native message reports the exit confirmation from the system menu; in input-only
	 * mode onNativeStop then skips the game-finished dialog.
	 */
	static private boolean m_bSystemEnd = false;
	/**
	 * Title name parsed from a PUTCONFIG message; reset in onCreate, and once it is non-null each
	 * window focus change refreshes the controls.
	 */
	static String configGameName = null;

	public static final String RESUME_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.lastremnant.resumeStreamingSession";
	public static final String STOP_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.lastremnant.stopStreamingSession";

	/**
	 * Static OpenGL video view, so that renderCallbackForNative can request frames without an
	 * instance.
	 */
	private static GameGLView gcclientBufferView = null;
	/**
	 * Root layout that holds, from bottom to top, the video view, the button overlay and the
	 * active gamepad view.
	 */
	private ViewGroup rootLayout;
	private View gamepadView;
	private View gamepadViewSub;
	private View mainOverlayView;

	/**
	 * Assigned in onCreate before initSession starts the native thread; the static callbacks read
	 * purchase state and play time and post StopRunnable through it.
	 */
	static StreamingModeActivity mStreamingModeActivity = null;
	/**
	 * Built at class initialization, so it is bound to the looper of the thread that first loads
	 * this class; every native message is routed to StreamingModeHandler through it.
	 */
	@SuppressLint("HandlerLeak")
	static final Handler mHandler = new StreamingModeHandler(Looper.myLooper());

	private static final int MESSAGE_TYPE_DPAD = 1;
	private static final int MESSAGE_TYPE_KEY = 2;
	private static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
	private static final int MESSAGE_TYPE_MOUSE_POS = 4;
	private static final int MESSAGE_TYPE_ANALOGL = 5;
	private static final int MESSAGE_TYPE_ANALOGR = 6;
	private static final int MESSAGE_TYPE_MODECHG = 7;
	/**
	 * Message codes that recvAppMsgCallbackForNative and startRenderTimer post to mHandler.
	 */
	private static final int MESSAGE_TYPE_CLOSEMENU = 20;
	private static final int MESSAGE_TYPE_GAME_CONFIG = 10;
	private static final int MESSAGE_TYPE_FAIL_START = 11;
	private static final int MESSAGE_TYPE_FAIL_START_OTHER = 12;


	private static final int MESSAGE_TYPE_START_RENDER = 41;
	private static final int MESSAGE_TYPE_CONNECT_SERVER = 30;
	/**
	 * Text for the next alert dialog; showAlertDialog falls back to the default error title and
	 * message when these are null.
	 */
	private String dialogMessage = null;
	private String dialogTitle = null;

    static native void gc_set_object();

	/**
	 * Reads connection values from the current intent, sets up native audio and video, and starts
	 * the native thread; when host, port or token is missing it shows the default error dialog and
	 * starts no thread.
	 */
	private void initSession() {
		AppLogger.debug(TAG, "commonInit");
		sessionActive = true;
		Intent intent = getIntent();
		Bundle bundle;
		String hostname = null;
		int port = 0;
		String securityToken = null;
		long startTime = 0;

		// Reset before the extras are read, so an intent with no extras leaves input-only mode
		// off.
		m_bInputonly = false;
		bundle = intent.getExtras();
		if (bundle != null) {
			hostname = bundle.getString("hostname");
			port = bundle.getInt("port");
			securityToken = bundle.getString("securitytoken");
			startTime = bundle.getLong("starttime");
			userInfo = bundle.getString("userinfo");
			systemType = bundle.getString("systemtype");
			purchased = bundle.getBoolean("purchase");
			playTime = bundle.getInt("playtime");
			AppLogger.debug(TAG, "Client playtime "+playTime);
			// Any token that contains INPUTONLY switches to input-only mode and overrides the
			// system type from the intent with 0x100.
			if (securityToken != null && securityToken.indexOf("INPUTONLY") != -1) {
				m_bInputonly = true;
				systemType = "0x100";
			}
		}
		// Only logged: the current time minus five seconds, printed next to the start time from
		// the intent.
		long time_line = System.currentTimeMillis() - 5000;
		AppLogger.debug(TAG, "startSession " + "hostname:" + hostname
				+ " port:" + String.valueOf(port) + " start_time"
				+ String.valueOf(startTime) + " time_line"
				+ String.valueOf(time_line));

		// 正常値が設定されているか確認
		if ((hostname != null) && (port != 0) && (securityToken != null)) {
			// AudioManagerからデフォルトの値を取得し,C++へ設定
			int defaultPlaybackSampleRate = 48000;
			// The frame size is found in three steps: 1024 by default, then the audio manager's
			// frames-per-buffer property, then the OpenSLES size if it is above 0; for example, a
			// property of 256 and an OpenSLES size of 192 end with 192.
			int defaultOutputFrameSize = 1024;
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			String outputFrameSize = am
					.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if (outputFrameSize != null) {
				defaultOutputFrameSize = Integer.parseInt(outputFrameSize);
			}

			// システム別プレイバックサンプリングレートを設定
			if (systemType.equals("0x200") || systemType.equals("0x100")) {
				// System types 0x200 and 0x100, the latter including input-only mode, play at
				// 44100 Hz; every other type keeps 48000 Hz.
				defaultPlaybackSampleRate = 44100;
			}

			// OpenSLESのFrameSizeが取得できた場合はそちらを優先する
			int openSLESFrameSize = AudioConfig.getFrameSize();
			if (openSLESFrameSize > 0) {
				defaultOutputFrameSize = openSLESFrameSize;
			}
			AppLogger.debug(TAG,
					" decided sample rate " + defaultPlaybackSampleRate
							+ " decided frame size" + defaultOutputFrameSize);
			GCGamePad.setOpenslesAudio(defaultPlaybackSampleRate,
					defaultOutputFrameSize);

			// レーテンシを取得
			int latency = AudioConfig.getLatency();

			// ビデオバッファ関連
			if (systemType.equals("0x100") || systemType.equals("0x101")) {
				// Types 0x100 and 0x101 get the OpenGL view with decoder type 0, and every other
				// type gets the native buffer view with decoder type 1; both views are built on
				// the application context.
				gcclientBufferView = new GameGLView(SharedApplication.getInstance()
                        .getApplicationContext());
				// OpenGLを使う場合
				GCGamePad.setDecoderType(0,latency);
			} else {
				clientSubView = new NativeBufferView(SharedApplication.getInstance()
                        .getApplicationContext());
				// OpenGL以外を使う場合
				GCGamePad.setDecoderType(1,latency);
			}

			// Valid connection values clear any dialog still parked from an earlier failed start.
			pendingDialog = 0;
			AppLogger.debug(TAG, "startClient");
			streamingThread = new StreamingNativeThread(this);
			// Address and token are handed to the native side before the thread starts.
			GCGamePad.setServerAddress(hostname, port);
			GCGamePad.setSecurityToken(securityToken);
			streamingThread.start();

		} else {
			// 不正な値を指定しているためエラーダイアログを表示
			String msg = ErrorDialogText.message();
			String title = ErrorDialogText.title();
			showMessageDialog(title, msg);
		}
	}

	/**
	 * Called from native code with each application message; it parses tokens by substring search
	 * and either acts at once through GCGamePad or posts a message to mHandler. Checks run in
	 * order: input config, portal return, PUTCONFIG, GAMESTART result, system exit.
	 */
	public static void recvAppMsgCallbackForNative(String message) {
		int inputconfigGamepad = -1;
		int inputconfigRibbon = -1;
		int inputconfigStr = -1;
		int gameStartMsg = -1;
		int putconfigStart = -1;
		int putconfigEnd = -1;
		int gameEnd = -1;

        // 開始
		AppLogger.debug(TAG, "StreamingModeNativeThread callback");

		// The two specific INPUTCONFIG forms mark the game as starting, while inputconfigStr
		// matches any INPUTCONFIG message.
		inputconfigGamepad = message.indexOf("INPUTCONFIG:" + "SquareEnixLastRemnant");
		inputconfigRibbon = message.indexOf("INPUTCONFIG:" + "ribbon");
		inputconfigStr = message.indexOf("INPUTCONFIG:");
		gameStartMsg = message.indexOf("GAMESTART:");

		if ((inputconfigGamepad != -1) || (inputconfigRibbon != -1)) {
			AppLogger.info("game " + inputconfigGamepad + " ribbon " + inputconfigRibbon);
			m_bstartingGame = true;

		}
		if (inputconfigStr != -1) {
			// A portal message ends processing: when a game was starting, the native client is
			// stopped; otherwise input-only mode sends GAMESTART once and marks the game as
			// starting.
			gameEnd = message.indexOf("portal");
			if (gameEnd != -1) {
				if (m_bstartingGame) {
					AppLogger.debug(TAG,
							"StreamingModeNativeThread callback");
					GCGamePad.stop();
				} else {
					if ((m_bStartGameMsg == false) && (m_bInputonly == true)) {
						m_bStartGameMsg = true;
						String postStr=null;
						// A purchased account sends flag 1 with play time -1; otherwise the flag
						// is 0 followed by the stored play time, so 120 gives a message ending in
						// 0;120;.
						if(mStreamingModeActivity.purchased){
							postStr =String.format("GAMESTART:%s;p%s;1;%d;", "SquareEnixLastRemnant",userInfo,-1);
						}else{
							postStr = String.format("GAMESTART:%s;p%s;0;%d;", "SquareEnixLastRemnant",userInfo,mStreamingModeActivity.playTime);
						}
						AppLogger.info(postStr);
						GCGamePad.sendApplicationMessage(postStr);
					}
					m_bstartingGame =true;
				}
				return;
			}
			// The value starts 10 characters after the match, the length of PUTCONFIG:, and ends
			// at the next colon; for example, PUTCONFIG:ribbon:x yields ribbon, which is then
			// mapped to the expected title name.
			putconfigStart = message.indexOf("PUTCONFIG:");
			if (putconfigStart != -1) {
				putconfigEnd = message.indexOf(":", putconfigStart + 10);
			} else {
				putconfigEnd = -1;
			}
			if ((putconfigStart != -1) && (putconfigEnd != -1)) {
				configGameName = message.substring(putconfigStart + 10,
						putconfigEnd);

				if (configGameName.equals("ribbon")) {
					configGameName = "SquareEnixLastRemnant";
				}

				// Any other title name makes the handler report a failed start, and no game config
				// message is sent.
				if (!configGameName.equals("SquareEnixLastRemnant")) {
					mHandler.sendMessage(mHandler
							.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER));
					return;
				}
				if(!m_bConnectGame){
					// Both elements stay 0; the handler receives the array under MESSAGE_KEY.
					int value[] = new int[2];	// 設定する値は2要素の配列
					Bundle bundle = new Bundle();
					bundle.putIntArray(MESSAGE_KEY, value);
					Message msg2 = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
					msg2.setData(bundle);
					mHandler.sendMessage(msg2);
					m_bConnectGame = true;
				}
			}
		}
		if (gameStartMsg != -1) {
			AppLogger.info("GAME START " + message);
			// The captured group is parsed as the start result: GAMESTART:1; passes, while
			// GAMESTART:-3; posts FAIL_START with -3 under MESSAGE_ERROR.
			Pattern pattern = Pattern.compile("GAMESTART:([-|\\d]+);");
			Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				int res = Integer.parseInt(matcher.group(1));
				if(res != 1){
					Bundle bundle = new Bundle();
					bundle.putInt(MESSAGE_ERROR, res);
					Message msg2 = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
					msg2.setData(bundle);
					mHandler.sendMessage(msg2);
					return;
				}
			}
		}
		if (message.indexOf("GC_ExitFromSystemMenuConfirmation") != -1) {
			m_bSystemEnd = true;
		}

	}

	/**
	 * CLEAR_TOP brings back an existing browser activity above which this one sits, and this
	 * activity then finishes.
	 */
	static void returnToBrowser(StreamingModeActivity streamingModeActivity) {
		Intent browserIntent = new Intent(streamingModeActivity
				.getApplicationContext(), GCBrowserActivity.class);
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		streamingModeActivity.startActivity(browserIntent);
		streamingModeActivity.finish();
	}

	/**
	 * Shows the dialog at once when the activity is visible; otherwise it is parked and onResume
	 * shows it.
	 */
	public void showMessageDialog(String title, String message) {
		dialogMessage = message;
		dialogTitle = title;

		if (activityVisible) {
			showAlertDialog();
		} else {
			pendingDialog = 1;
		}
	}

	/**
	 * Chooses how a finished session ends from the server close reason and close key read from the
	 * native side. In input-only mode: reason 0 with key -1, with neither a system exit nor a
	 * starting game, shows game finished; reason 6, or 0 with a key other than -1, shows session
	 * closed; anything else returns to the browser. Otherwise, reasons 1, 2, 3 and 13 get their
	 * own dialogs, and every other reason stops the session and finishes.
	 */
	protected void onNativeStop() {
		int endcode = 0;
		int closekey = 0;
		AppLogger.debug(TAG, "onStopNativeThread");
		endcode = GCGamePad.getServerSideCloseReason();
		closekey = GCGamePad.getServerSideCloseKey();
		AppLogger.info("endcode = " + Integer.toString(endcode) + "closekey ="
				+ Integer.toString(closekey));
		if (m_bInputonly) {
			String mess = null;
			if ((!m_bSystemEnd)&&(!m_bstartingGame)&&(endcode==0) && (closekey==-1) ){
				mess = getResources().getString(R.string.NG_MSG_GAME_FINISH);
			} else if ((endcode == 6)||((endcode==0) && (closekey!=-1))){
				mess = getResources().getString(R.string.NG_MSG_SESSION_CLOSED);
			} else {
				// Same steps as returnToBrowser, with the session stopped first.
				stopSession();
				Intent browserIntent = new Intent(
						getApplicationContext(), GCBrowserActivity.class);
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(browserIntent);
				finish();
				return;
			}
			String title = ErrorDialogText.title();
			showMessageDialog(title, mess);
			return;
		}

		String msg,title;
		switch (endcode) {
		// Each dialog case shows at once when visible or sets pendingDialog for onResume; the
		// dialog text is kept in the fields either way.
		case 1:
			msg = SharedApplication.getInstance().getString(
					R.string.NG_MSG_DISCONNECT_FROM_WAP);
			title = SharedApplication.getInstance().getString(
					R.string.plurals_title_error);
			dialogMessage = msg;
			dialogTitle = title;
			if (activityVisible) {
				showAlertDialog();
				return;
			}
			pendingDialog = 1;
			break;

		case 2:
		case 3:
			msg = SharedApplication.getInstance().getString(
					R.string.NG_MSG_CONNECT_TIMEOUT);
			title = SharedApplication.getInstance().getString(
					R.string.plurals_title_error);
			dialogMessage = msg;
			dialogTitle = title;
			if (activityVisible) {
				showAlertDialog();
				return;
			}
			pendingDialog = 1;
			break;
		case 13:
			msg = SharedApplication.getInstance().getString(
					R.string.NG_MSG_GC_CANNOT_USE_SYSTEM_SQUARE_ENIX);
			title = ErrorDialogText.title();
			dialogMessage = msg;
			dialogTitle = title;
			if (activityVisible) {
				showAlertDialog();
				return;
			}
			pendingDialog = 1;
			break;

		default:
			stopSession();
			finish();
			return;
		}
	}

	/**
	 * Handles the overlay buttons only after session start has finished; the fade-out is cancelled
	 * first, even while a session is starting.
	 */
	@Override
	public void onClick(View v) {
		boolean systemMode = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("streaming_gamepad_mode_checkbox_key", true);
		
		GamepadFragment uiControl = (systemMode ? mStreamingUiControl 
				: mStreamingUiControlSub);
		uiControl.cancelFadeout();
		// ボタンの処理
		if (sessionActive) {
			// セッションが開始処理中の場合はなにもしない
			return;
		} else {
			// 開始処理が終っているので、ボタン押下処理を実行
			switch (v.getId()) {
			case R.id.settings_button:
				// The refresh flag makes the next touch, focus change or content change re-lay out
				// the controls when the activity comes back.
				if (systemMode) {
					mStreamingUiControl.vibrate();
				} else {
					mStreamingUiControlSub.vibrate();
				}
				uiNeedsRefresh = true;
				Intent intent = new Intent(getApplicationContext(),
						StreamingModePreferenceActivity.class);
				int intentRibbonMode = 0;
				// Ribbon mode 1 is passed only when the title id is 6; every other title sends 0.
				if (m_game_title == MURDEREDSOULSUSPECT) {
					intentRibbonMode = 1;
				}
				intent.putExtra("gamepadmode", intentRibbonMode);
				intent.putExtra("userinfo",userInfo);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// onPause で設定画面への遷移かどうかを判別する
				transitToPreference = true;
				break;
			case R.id.reconnect_button:
				Resources res = getResources();

				// OK and Exit pass kinds 1 and 0 to the shared button listener; cancel and key
				// presses use kind 0.
				AlertDialog dialog = new AlertDialog.Builder(
						getApplicationContext(),
						R.style.SolaxAlertDialogTheme)
						.setTitle("")
						.setMessage(
								res.getString(R.string.MESSAGEDIALOG_RECONNECT_CLIENT))
						.setPositiveButton(
								res.getString(R.string.STRING_OK),
								new DialogButtonListener(this, 1))
						.setNegativeButton(
								res.getString(R.string.STRING_EXIT),
								new DialogButtonListener(this, 0))
						.setOnCancelListener(
								new DialogCancelListener(this, 0))
						.setOnKeyListener(
								new DialogKeyListener(this, 0))
						.show();
				break;
			case R.id.menu_button:
				// Presses input 20, holds it for 100 ms on the UI thread, then releases it.
				GCGamePad.sendInput(20, 1);
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignore) {
				}
				GCGamePad.sendInput(20, 0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyImmersiveMode();
		AppLogger.debug(TAG, "onResume");
		// A resume within the 180-second window cancels the background timeout before it fires.
		if(idleTimer!=null){
			idleTimer.cancel();
			idleTimer.purge();
			idleTimer =null;
		}
		// 通知バー非表示
		updateNotification(false);

		SharedPreferences sharedPrefes = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());

		// ゲームパッドかリモートデスクトップかの状態が切り替わる場合はビューの再構築を行う
		boolean systemMode = sharedPrefes.getBoolean("streaming_gamepad_mode_checkbox_key", true);

		// A mode change rebuilds the layout in stacking order: video view(s), overlay, then the
		// new gamepad view on top; the fragment for the old mode is removed, and its field is set
		// to null.
		if (gamepadMode != systemMode) {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			rootLayout.removeAllViews();
			if (gcclientBufferView != null)
				rootLayout.addView(gcclientBufferView);
			if (clientSubView != null)
				rootLayout.addView(clientSubView);
			rootLayout.addView(mainOverlayView);
			if (systemMode) {
				rootLayout.addView(gamepadView);
				mStreamingUiControl = new GamepadFragment();
				mStreamingUiControl.bindViews(rootLayout, gamepadView, mHandler);
				if (mStreamingUiControlSub != null) {
					ft.remove(mStreamingUiControlSub);
				}
				mStreamingUiControlSub = null;
				ft.add(mStreamingUiControl, null);
				this.setContentView(rootLayout);
			} else {
				rootLayout.addView(gamepadViewSub);
				mStreamingUiControlSub = new GamepadFragment();
				mStreamingUiControlSub.bindViews(rootLayout, gamepadViewSub, mHandler);
				if (mStreamingUiControl != null) {
					ft.remove(mStreamingUiControl);
				}
				mStreamingUiControl = null;
				ft.add(mStreamingUiControlSub, null);
				this.setContentView(rootLayout);
			}
			// After commit the UI thread sleeps 100 ms before the new mode is recorded and a
			// refresh is requested.
			ft.commit();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gamepadMode = systemMode;
			uiNeedsRefresh = true;
		}

		// ボタンの表示状態が切り替わったかどうかを判定
		gamepadShowEnabled = sharedPrefes.getBoolean("streaming_gamepad_show_checkbox_key", true);

		// The hidden button border follows the show-buttons preference; the lookup is null-safe
		// because the layout may not contain it.
		RelativeLayout parentLayout = findViewById(R.id.hidden_button_boarder);
		if (parentLayout != null) {
			if (gamepadShowEnabled) {
				parentLayout.setEnabled(true);
			} else {
				parentLayout.setEnabled(false);
			}
		}

		// The preference is read again, so a mode that changed since the rebuild check above still
		// picks a matching control.
		systemMode = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if (systemMode) {
			mStreamingUiControl.showButtonsTemporarily();
		} else {
			mStreamingUiControlSub.showButtonsTemporarily();
		}
		if (m_bInputonly == true) {
			gamepadShowEnabled = true;
		}

		// Only a resume that follows onPause sends the unpause input, restarts the video views and
		// marks the activity visible again.
		if ((pauseFlags & 1) != 0) {
			// スレッドによる描画を再開させる。
			pauseFlags = 0;
			setPaused(0);
			if ((gcclientBufferView != null) && (!m_bInputonly))
				gcclientBufferView.onResume();
			if (clientSubView != null)
				clientSubView.onResume();

			activityVisible = true;
		}

		// Both flags are false only after stopSession, so a stopped session restarts here with the
		// extras of the current intent.
		if ((gameServerConnected == false) && (sessionActive == false)) {
			// ゲーム起動がまだなので起動を開始する.
			initSession();
			// The stopped session's video view leaves the layout, and the one initSession made
			// takes its place below the overlay and is started.
			while (rootLayout.indexOfChild(mainOverlayView) > 0)
				rootLayout.removeViewAt(0);
			if (gcclientBufferView != null) {
				rootLayout.addView(gcclientBufferView, 0);
				gcclientBufferView.startRenderer();
			}
			if (clientSubView != null) {
				rootLayout.addView(clientSubView, 0);
				clientSubView.startRenderer();
			}
		}

		// Replays what was parked while hidden: a pending error dialog, and a dismissal requested
		// by onGameServerConnected or openWaitScreen.
		if (activityVisible) {
			if (pendingDialog != 0) {
				showAlertDialog();
			}
			if (pendingAction == 2) {
				dismissDialog();
				pendingAction = 0;
			}
		}
	}
	/**
	 * Replaces any open dialog with a new alert; OK passes kind 2, and cancel and key presses pass
	 * kind 1 to the shared listeners.
	 */
	private void showAlertDialog() {

		dismissDialog();
		pendingAction = 0;
		if (dialogTitle == null) {
			dialogTitle = ErrorDialogText.title();
		}
		if (dialogMessage == null) {
			// Without a message, input-only mode shows the game-finished text and other modes the
			// default error text.
			if (m_bInputonly == true) {
				dialogMessage = this.getResources().getString(
						R.string.NG_MSG_GAME_FINISH);
			} else {
				dialogMessage = ErrorDialogText.message();
			}
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				R.style.SolaxMessageDialogTheme);
		dialog.setTitle(dialogTitle);
		dialog.setMessage(dialogMessage);
		dialog.setIcon(R.drawable.icon_notice);
		dialog.setPositiveButton(
				this.getResources().getString(R.string.STRING_OK),
				new DialogButtonListener(this, 2));
		dialog.setOnCancelListener(new DialogCancelListener(this, 1));

		dialog.setOnKeyListener(new DialogKeyListener(this, 1));

		AlertDialog terminalDialog = dialog.create();
		// Owner is set to this activity so the dialog belongs to its window.
		terminalDialog.setOwnerActivity(this);
		terminalDialog.show();
	}

	/**
	 * Pausing sends input 116 and resuming sends input 117; when the send succeeds, a daemon timer
	 * runs task kind 3 or 4 150 ms later. GCGamePad.pause then gets 1 or 0.
	 */
	private void setPaused(int pause) {
		int base;
		if (pause != 0) {
			if (GCGamePad.sendInput(116, 1)) {
				new Timer("PauseButtonReleaseTimer", true).schedule(
						new StreamingTimeoutTask(this, 3), 150);
			}
			base = 1;
		} else {
			if (GCGamePad.sendInput(117, 1)) {
				new Timer("PauseButtonReleaseTimer", true).schedule(
						new StreamingTimeoutTask(this, 4), 150);
			}
			base = 0;
		}
		GCGamePad.pause(base);
	}

	// 通知の表示・消去
	private void updateNotification (boolean create) {
		// With true, it posts a notification that reopens this activity single-top in a new task,
		// keyed by the short status string id; with false, it cancels every notification of the
		// app.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (create) {
			Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTIFICATION");
			builder.setSmallIcon(R.drawable.joystick);
			builder.setContentTitle(getResources().getString(R.string.NG_TEXT_RECONNECT));
			builder.setContentText(getResources().getString(R.string.short_status_line));
			builder.setAutoCancel(true);
			builder.setTicker(getResources().getString(R.string.short_status_ticker));
			builder.setContentIntent(pIntent);
			notificationManager.notify(R.string.short_status_line, builder.build());
		} else
			notificationManager.cancelAll();
    }

	/**
	 * Ends the session: tells the browser side by broadcast, closes or parks the dialog, stops the
	 * native client and renderer, releases the native side and resets the control for the current
	 * mode.
	 */
	final void stopSession() {
        AppLogger.info("stopSession(StreamingMode)");
        // ブラウザ側へセッション終了のブロードキャストを送信する
        final String[] broadcastNames = {
                "jp.ralrerio.browser.stopWebSession",
        };

        for (int i = 0; i < broadcastNames.length; ++i) {
            String broadcastName = broadcastNames[i];
            sendBroadcast(new Intent(broadcastName));
        }
        if (activityVisible) {
            dismissDialog();
        } else {
            // While hidden, the dialog dismissal is parked as pending action 1.
            pendingAction = 1;
        }

        // The native client is stopped before the renderer is stopped and before the native side
        // is destroyed.
        GCGamePad.stop();
        if (gcclientBufferView != null) {
            gcclientBufferView.stopRenderer();
            gcclientBufferView = null;
        }

        if (clientSubView != null) {
            clientSubView = null;
        }

		GCGamePad.destroy();
		boolean systemMode = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if (systemMode) {
			mStreamingUiControl.stopSession();
		} else {
			mStreamingUiControlSub.stopSession();
		}
		// セッションアクティブフラグを戻して終了
		gameServerConnected = false;
		// With both flags cleared, the next onResume meets the restart condition and calls
		// initSession.
		sessionActive = false;
		notificationManager.cancelAll();
    }


	/**
	 * Re-lays out whichever gamepad control matches the current mode preference.
	 */
	private void refreshStreamingUi() {
		boolean systemMode = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if (systemMode) {
			mStreamingUiControl.updateLayout();
		} else {
			mStreamingUiControlSub.updateLayout();
		}
	}

	/**
	 * Called from native code for each decoded frame; the first one cancels the connection timeout
	 * timer, and frames are drawn on the GL view only after connection and outside input-only
	 * mode.
	 */
	public static void renderCallbackForNative()
	{
		// 接続タイムアウト用のタイマを止める
		if (mRenderTimer != null) {
			mRenderTimer.cancel();
			mRenderTimer.purge();
			mRenderTimer = null;
		}
		if (gameServerConnected == true) {
			if ((gcclientBufferView != null) && (!m_bInputonly)){
				gcclientBufferView.requestRender();
			}
		}
	}

	/**
	 * Clears the starting flag on the native thread, then runs the stop handling on the UI thread
	 * through the static activity.
	 */
	public static void stopCallbackForNative() {
		m_bstartingGame = false;
		mStreamingModeActivity.runOnUiThread(new StopRunnable());
	}
	/**
	 * Posts the connect message and arms a 10-second timer with task kind 5;
	 * renderCallbackForNative cancels it, so it fires only if no frame arrives within 10000 ms.
	 */
	public void startRenderTimer() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_CONNECT_SERVER));
		mRenderTimer = new Timer("RenderTimer", true);
		mRenderTimer.schedule(new StreamingTimeoutTask(this, 5), 10000);
	}

	/**
	 * Marks the session connected and ready for input, ends the starting state, and, when the
	 * activity was already backgrounded, pauses the fresh session right away.
	 */
	public void onGameServerConnected() {
		// ゲームサーバと接続できたのでフラグ設定。
		gameServerConnected = true;

		// ゲームサーバへ固有のデバイス名を送信
		GCGamePad.setTouchInputName(INPUT_DEVICE_VALUE);
		sessionActive = false;
		// デバイスイベントハンドラを作成
		inputHandler = new GamepadInputHandler(this);
		inputHandler.enable();
		AppLogger.debug(TAG, "create device handler");
		AppLogger.debug(TAG, "default device value send!!");

		// Streamingの準備完了時の処理。
		if (activityVisible) {
			// When hidden, pending action 2 makes the next visible onResume dismiss the progress
			// dialog.
			pendingAction = 0;
		} else {
			pendingAction = 2;
		}

		AppLogger.debug(TAG, "Testuser connect with network");

		// A non-null idle timer means onPause ran during connection; after 500 ms the new session
		// is paused and the notification posted, unless the pause came from opening the preference
		// screen.
		if(idleTimer!=null){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				AppLogger.error(e);
			}
			AppLogger.debug(TAG, "Testuser connect with network   STOP");
			if(transitToPreference==false){
				AppLogger.debug(TAG, "Testuser connect with network   STOP EXEC");
				updateNotification( true);
				setPaused(1);
			}
		}
	}

	public void showMenu() {
		findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
		findViewById(R.id.settings_button).setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the static input-only flag boxed as a Boolean.
	 */
	public Boolean isInputOnly() {
		return m_bInputonly;
	}

	/**
	 * Returns early when the control for the current mode has not been created.
	 */
	public void hideUi() {
		boolean systemMode = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("streaming_gamepad_mode_checkbox_key", true);

		if (systemMode) {
			if(mStreamingUiControl == null ) return;
			mStreamingUiControl.showButtons();
		} else {
			if(mStreamingUiControlSub == null ) return;
			mStreamingUiControlSub.showButtons();
		}
	}

	/**
	 * Opens the wait screen with no transition animation when visible; when hidden, it only parks
	 * pending action 2.
	 */
	public void openWaitScreen() {
		if (activityVisible) {
			dismissDialog();
			pendingAction = 0;
			startActivity(new Intent(getApplicationContext(),
					StreamingWaitActivity.class));
			/* アクティビティトランジション */
			overridePendingTransition(0, 0);
		} else {
			pendingAction = 2;
		}
	}

	/*********************************************
	 *  入力関連をイベント受信の際にGamepadInputHandlerに通知
	 *********************************************/
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The input handler gets first pick of each event once the server has connected; events it
        // does not consume reach the framework.
        if (inputHandler != null && inputHandler.onMotionEvent(event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (inputHandler != null && inputHandler.onKeyEvent(event)) {
			return true;
		}
		// The end-call key stops the session, and the event still goes on to the framework.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			AppLogger.debug("KeyCode", "KeyCode:6=" + event.getKeyCode());
			if (KeyEvent.KEYCODE_ENDCALL == event.getKeyCode()) {
				stopSession();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * setContentView leads here, so a pending refresh runs once the new content is in place; the
	 * flag stays set for later checks.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		if (uiNeedsRefresh) {
			refreshStreamingUi();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: the controls below are made and bound afresh each time.
		super.onCreate(null);
		AppLogger.debug(TAG, "onCreate");

		// Stored first so that native callbacks raised by the thread initSession starts can reach
		// this instance.
		mStreamingModeActivity = this;
		uiNeedsRefresh = false;
		rootLayout = new StreamingLayout(this,mStreamingModeActivity);
		configGameName = null;
		// getIdentifier returns 0 when no such layout exists, and each gamepad view then falls
		// back to the generic controls layout.
		int resIdRibbon = getResources().getIdentifier("squareenixlastremnant",
				"layout", getPackageName());
		int resIdGamepad = getResources().getIdentifier(
				"squareenixlastremnant_2", "layout", getPackageName());
		if (resIdRibbon == 0) {
			gamepadView = getLayoutInflater().inflate(R.layout.gamepad_controls, null);
		} else {
			gamepadView = getLayoutInflater().inflate(resIdRibbon, null);
		}

		if (resIdGamepad == 0) {
			gamepadViewSub = getLayoutInflater().inflate(
					R.layout.gamepad_controls, null);
		} else {
			gamepadViewSub = getLayoutInflater().inflate(
					R.layout.squareenixlastremnant_2, null);
		}

		mainOverlayView = getLayoutInflater().inflate(R.layout.main_overlay_buttons, null);

		// 処理中ダイアログを表示
		showDialog();
		// Pending action 1 marks the progress dialog opened above as still showing.
		pendingAction = 1;

		initSession();

		// Video views go in first so the overlay and gamepad draw above them.
		if (gcclientBufferView != null)
			rootLayout.addView(gcclientBufferView);
		if (clientSubView != null)
			rootLayout.addView(clientSubView);

		// Overlay, gamepad and button listeners are set up on every creation, a recreated
		// activity included.
		SharedPreferences sharedPrefes = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean systemMode = sharedPrefes.getBoolean("streaming_gamepad_mode_checkbox_key",
				true);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		rootLayout.addView(mainOverlayView);
		if (systemMode) {
			rootLayout.addView(gamepadView);
			// Content is set before the control binds and before the buttons are looked up, so the
			// views can be found in the window.
			this.setContentView(rootLayout);
			mStreamingUiControl = new GamepadFragment();
			mStreamingUiControl.bindViews(rootLayout, gamepadView, mHandler);
			ft.add(mStreamingUiControl, null);
		} else {
			rootLayout.addView(gamepadViewSub);
			this.setContentView(rootLayout);
			mStreamingUiControlSub = new GamepadFragment();
			mStreamingUiControlSub.bindViews(rootLayout, gamepadViewSub, mHandler);
			ft.add(mStreamingUiControlSub, null);
		}
        ft.commit();
		gamepadMode = systemMode;

		// Renderers start only after their views are in the layout.
		if (gcclientBufferView != null)
			gcclientBufferView.startRenderer();
		if (clientSubView != null)
			clientSubView.startRenderer();
		// Set after setContentView, so the first touch or focus change performs the refresh.
		uiNeedsRefresh = true;

		// The menu and settings buttons stay hidden until showMenu; both report clicks to onClick.
		final Button menuButton = findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		final Button settingsButton = findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(this);
		menuButton.setVisibility(View.GONE);
		settingsButton.setVisibility(View.GONE);

		// スクリーンロックの抑制
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rootLayout.setKeepScreenOn(true);

		// Receivers for stopping and resuming the session from other components; both are removed
		// in onDestroy.
		IntentFilter filterStop = new IntentFilter(
				StreamingModeActivity.STOP_SESSION_BROADCAST_NAME);
		registerReceiver(stopReceiver, filterStop);

		IntentFilter filterResume = new IntentFilter(
				StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME);
		registerReceiver(resumeReceiver, filterResume);

		applyImmersiveMode();
	}

	/**
	 * Tears down dialogs, notifications and receivers, resets the static session state, then ends
	 * the whole process.
	 */
	@Override
	protected void onDestroy() {
		AppLogger.debug(TAG, "onDestroy");
		if (activityVisible) {
			dismissDialog();
		}
		pendingAction = 0;
		// 通知バー消去
		updateNotification( false);
		unregisterReceiver(stopReceiver);
		unregisterReceiver(resumeReceiver);

		if (notificationManager!=null) notificationManager.cancelAll();

		gameServerConnected = false;
		streamingThread = null;
		gcclientBufferView = null;
		clientSubView =null;
		// Ending the process discards every static field here as well.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * Storing the new intent makes the next initSession read the extras of this intent rather than
	 * the first one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		AppLogger.debug(TAG, "onNewIntent");
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Pauses native input and video views, then arms a 180-second timer (180 * 1000 = 180000 ms)
	 * whose task kind tells the three cases apart: 0 when sent to the background, 1 when going to
	 * preferences, 2 when finishing.
	 */
	@Override
	protected void onPause() {
		AppLogger.debug(TAG, "onPause");
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
				.getBoolean("streaming_gamepad_mode_checkbox_key", true);

		// onResume checks this bit to know that the pause work has to be undone.
		pauseFlags |= 1;
		// onPause時は描画用のビューも停止する。
		if ((gcclientBufferView != null) && (!m_bInputonly))
			gcclientBufferView.onPause();
		if (clientSubView != null)
			clientSubView.onPause();
		// A timer left by an earlier pause without a resume is cancelled before it is replaced.
		if (idleTimer != null)
			idleTimer.cancel();
		if (!isFinishing()) {
			AppLogger.debug(TAG, "isFinishing");
			// 画面だけ停止し、一定時間後のタイムアウト処理をタイマーに登録する
			if (transitToPreference==false) {
				hideUi();
				updateNotification(true);
				setPaused(1);
				idleTimer = new Timer("BackgroundedIdleTimer", true);
				idleTimer.schedule(new StreamingTimeoutTask(this, 0), 180*1000);
			} else {
				AppLogger.debug(TAG, "not transitToPreference!");
				setPaused(1);
				transitToPreference = false;
				idleTimer = new Timer("BackgroundedIdleTimer", true);
				idleTimer.schedule(new StreamingTimeoutTask(this, 1), 180*1000);
			}
		} else {
			AppLogger.debug(TAG, "not isFinishing");
			// 終了時もタイマーを登録する
			idleTimer = new Timer("BackgroundedIdleTimer", true);
			idleTimer.schedule(new StreamingTimeoutTask(this, 2), 180*1000);
			AppLogger.debug(TAG, "onPause finish");
		}
		// Cleared last, so dialog requests made during the rest of this method are still shown
		// directly.
		activityVisible = false;
	}

	@Override
	protected void onStop() {
		AppLogger.debug(TAG, "onStop");
		super.onStop();

		// Bit 2 only records the stop; onResume looks at bit 1 and then clears both.
		pauseFlags |= 2;
	}

	/**
	 * Runs a pending layout refresh once, then passes the touch to the control for the current
	 * mode; the event is always reported as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (uiNeedsRefresh) {
			uiNeedsRefresh = false;
			refreshStreamingUi();
		}

		boolean systemMode = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if (systemMode) {
			mStreamingUiControl.handleTouchEvent(event);
		} else {
			mStreamingUiControlSub.handleTouchEvent(event);
		}

		return true;
	}

	@Override
	protected void onUserLeaveHint() {
		AppLogger.debug(TAG, "onUserLeaveHint");
		super.onUserLeaveHint();
	}

	/**
	 * Refreshes the controls on any focus change while a refresh is pending or a title name has
	 * been parsed; hasFocus is not consulted.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		AppLogger.debug(TAG, "onWindowFocusChanged");
		if (uiNeedsRefresh) {
			uiNeedsRefresh = false;
			refreshStreamingUi();
		} else if (configGameName != null) {
			uiNeedsRefresh = false;
			refreshStreamingUi();
		}
	}
}
