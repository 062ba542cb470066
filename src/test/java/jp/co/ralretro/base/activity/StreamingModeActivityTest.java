/*
 * Robolectric tests that run StreamingModeActivity against a local test game server over real
 * sockets. awaitLine waits for a line the client sent that starts with a given prefix and returns
 * the whole line. Sessions are opened the way the app does it: a token is fetched from the
 * server's HTTP API and passed as an extra, and the test then waits until the client has sent that
 * token. Touches, keys and device changes go straight to the activity, and the main looper is
 * idled by hand so posted work runs. tearDown stops the native gamepad and destroys the activity
 * before closing the server.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.config.ServiceUrls;
import gameserver.GameServerStandIn;
import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.ralrerio.browser.GCBrowserActivity;
import render.GameGLView;

@RunWith(RobolectricTestRunner.class)
public class StreamingModeActivityTest {
    private GameServerStandIn server;
    private ActivityController<StreamingModeActivity> controller;
    private StreamingModeActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new GameServerStandIn();
    }

    @After
    public void tearDown() throws Exception {
        GCGamePad.stop();
        // The 300 ms pause, then draining the main looper, lets work posted by other threads
        // during shutdown run before the activity is destroyed.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Guards a test that failed before it built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.close();
    }

    /** The named element of the stand-in's reply to this path and query. */
    private String fetch(String path, String element) throws Exception {
        String reply;
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Greedy match within one line, and the first match's group is returned. For example,
        // <securityToken>abc</securityToken> gives abc.
        Matcher value = Pattern.compile("<" + element + ">(.*)</" + element + ">").matcher(reply);
        value.find();
        return value.group(1);
    }

    /** Starts the screen on a session the stand-in's start-game API opened, and waits for it. */
    private void startSession() throws Exception {
        // userinfo 0123456789AB is the same value that the launch intent carries.
        startSession(fetch(ServiceUrls.startGamePath + "?userinfo=0123456789AB", "securityToken"));
        // Waits up to 5 s for a line starting with NAME before the test goes on.
        assertNotNull(server.awaitLine("NAME ", 5000));
    }

    private void startSession(String securityToken) throws Exception {
        Intent intent = new Intent().setClassName("jp.ralrerio.app", StreamingModeActivity.class.getName())
                .putExtra("hostname", "127.0.0.1").putExtra("port", server.gamePort())
                .putExtra("securitytoken", securityToken).putExtra("starttime", System.currentTimeMillis())
                .putExtra("userinfo", "0123456789AB").putExtra("systemtype", "0x101").putExtra("playtime", 30);
        // setup drives create, start, postCreate, resume and visible, so the session starts inside
        // this call.
        controller = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
        activity = controller.get();
        // This line shows the client reached gamePort and sent exactly this token.
        assertNotNull(server.awaitLine("TOKEN " + securityToken, 5000));
        // Runs whatever the connection's threads have posted to the main looper so far.
        ShadowLooper.idleMainLooper();
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Returns window coordinates, matching the coordinates the touch events carry. For
        // example, a view at 100,40 of size 80 by 60 gives 140,70.
        return new float[] {at[0] + view.getWidth() * 0.5f, at[1] + view.getHeight() * 0.5f};
    }

    private void touch(View view, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // fx and fy are fractions of the view's size. For example, 0.5, 0.2 lands in the middle
        // column a fifth of the way down.
        float x = at[0] + view.getWidth() * fx;
        float y = at[1] + view.getHeight() * fy;
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one timestamp and position, making a tap with no movement.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog awaitDialog() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all. The method returns null if no dialog
        // appeared.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void sessionCarriesGamepadInputAndServerMessages() throws Exception {
        startSession();
        // A finger that holds a button and slides into a stick area releases the button.
        float[] from = centre(activity.findViewById(R.id.gamepad_1_button));
        float[] to = centre(activity.findViewById(R.id.gamepad_r_area));
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to[0], to[1], 0));
        ShadowLooper.idleMainLooper();
        // The press shows up as INPUT 3 1, then sliding into the stick area shows up as INPUT 3 0.
        assertEquals("INPUT 3 1", server.awaitLine("INPUT 3 ", 3000));
        assertEquals("INPUT 3 0", server.awaitLine("INPUT 3 ", 3000));
        // A plain tap on the same button must send the press line again.
        touch(activity.findViewById(R.id.gamepad_1_button), 0.5f, 0.5f);
        assertEquals("INPUT 3 1", server.awaitLine("INPUT 3 ", 3000));
        touch(activity.findViewById(R.id.gamepad_start), 0.5f, 0.5f);
        assertEquals("INPUT 19 1", server.awaitLine("INPUT 19 ", 3000));
        touch(activity.findViewById(R.id.ghetubd_dpad_base), 0.5f, 0.2f);
        assertEquals("INPUT 10000 0", server.awaitLine("INPUT 10000 ", 3000));

        // A GAMESTART message with a negative code must bring up the game-start failure dialog.
        server.sendMessage("GAMESTART:-3;");
        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.game_start_failed), Shadows.shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void hardwareGamepadIsPluggedSendsKeysAndSticksAndIsUnplugged() throws Exception {
        startSession();
        InputDevice pad = plugPad(7);
        // The expected name lacks the trailing space that plugPad puts on the device name.
        assertEquals("PLUGGED 1 2 Logitech Gamepad F710", server.awaitLine("PLUGGED ", 3000));
        // Each plug-in is followed by two AXIS lines, -1 then 0.
        assertEquals("AXIS 1 2050 -1", server.awaitLine("AXIS ", 3000));
        assertEquals("AXIS 1 2050 0", server.awaitLine("AXIS ", 3000));

        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        // Device id 7, SOURCE_JOYSTICK and the pad set as its device make this a move of the first
        // pad's stick.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        Shadows.shadowOf(stick).setDevice(pad);
        activity.dispatchGenericMotionEvent(stick);
        // The 0.5 on AXIS_X is expected as 16384, which is 0.5 times 32768.
        assertEquals("ANALOG 1 0 16384", server.awaitLine("ANALOG ", 3000));

        // A pad plugged after the first is unplugged takes the free player index, not the second's.
        plugPad(8);
        assertEquals("PLUGGED 2 2 Logitech Gamepad F710", server.awaitLine("PLUGGED ", 3000));
        Shadows.shadowOf(activity.getSystemService(InputManager.class)).removeInputDevice(7);
        assertEquals("UNPLUGGED 1", server.awaitLine("UNPLUGGED ", 3000));
        // With id 7 gone, player 1 is free, so pad 9 takes it while pad 8 keeps player 2.
        plugPad(9);
        assertEquals("PLUGGED 1 2 Logitech Gamepad F710", server.awaitLine("PLUGGED ", 3000));
    }

    /** Adds a pad with this id and presses a key on it, which registers it. */
    private InputDevice plugPad(int id) {
        // Both axes range from -1 to 1, and the device is both a gamepad and a joystick source.
        InputDevice pad = new InputDevice.Builder().setId(id).setName("Logitech Gamepad F710 ")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f).build();
        Shadows.shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
        // The down and up pair is one complete press. Each event carries this id and has the pad
        // set as its device.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_DPAD_UP, 0, 0, id, 0, 0, InputDevice.SOURCE_GAMEPAD);
            Shadows.shadowOf(key).setDevice(pad);
            activity.dispatchKeyEvent(key);
        }
        return pad;
    }

    @Test
    public void settingsButtonOpensSettingsWhoseChangeIsReadOnResume() throws Exception {
        startSession();
        // The click must start the preference screen, carrying the session's userinfo.
        activity.findViewById(R.id.settings_button).performClick();
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingModePreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("0123456789AB", settings.getStringExtra("userinfo"));

        StreamingModePreferenceActivity screen = Robolectric.buildActivity(StreamingModePreferenceActivity.class, settings).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The userinfo 0123456789AB is expected to be shown grouped as 0123-4567--89AB.
        assertEquals("0123-4567--89AB", fragment.findPreference("streaming_preference_user_information").getSummary().toString());
        CheckBoxPreference show = fragment.findPreference("streaming_gamepad_show_checkbox_key");
        // Toggling the show box must switch the vibration row to the disabled layout at once.
        show.performClick();
        assertEquals(R.layout.preference_checkbox_disabled, fragment.findPreference("streaming_vibration_checkbox_key").getLayoutResource());

        // Pausing and resuming makes the screen read the changed setting, so hidden_button_boarder
        // must now be disabled.
        controller.pause().resume();
        assertFalse(activity.findViewById(R.id.hidden_button_boarder).isEnabled());
    }

    @Test
    public void serverCloseBeforeAFrameShowsTheEndDialogAndTheWaitScreen() throws Exception {
        startSession();
        // The close comes before any frame was sent, the case that leads to the wait screen.
        server.closeSession(1, -1);
        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.NG_MSG_DISCONNECT_FROM_WAP), Shadows.shadowOf(dialog).getMessage().toString());
        Intent wait = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingWaitActivity.class.getName(), wait.getComponent().getClassName());
        // The wait screen's timer must bring this screen back, not make a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
    }

    @Test
    public void sessionStoppedByTheEndCallKeyRestartsWithAPictureOnResume() throws Exception {
        startSession();
        // The first child of the content frame is the screen's root layout, and that layout's
        // first child is the view captured next.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View stopped = root.getChildAt(0);
        // An ENDCALL key-down alone must make the client send STOP.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        assertNotNull(server.awaitLine("STOP", 3000));
        controller.pause().resume();
        assertNotNull(server.awaitLine("TOKEN ", 5000));
        // After resume, a new view has replaced the stopped one at index 0, and it is a
        // GameGLView.
        assertNotSame(stopped, root.getChildAt(0));
        assertTrue(root.getChildAt(0) instanceof GameGLView);
    }

    @Test
    public void recreatedScreenMakesItsGamepadAgain() throws Exception {
        startSession();
        // recreate runs a full destroy and create with saved state, so the new instance must build
        // its gamepad views itself.
        controller.recreate();
        activity = controller.get();
        assertNotNull(activity.findViewById(R.id.gamepad_1_button));
    }

    @Test
    public void inputOnlySessionClosedByTheServerReturnsToTheBrowser() throws Exception {
        // Input-only sessions are opened in three steps: pairing code, then access token, then
        // security token.
        String access = fetch("/launchportal/virtualGamepad/checkPairingCode.php?pairingCode=" + server.issuePairingCode(), "accessToken");
        startSession(fetch("/launchportal/virtualGamepad/VirtualGamepadConnect.php?accessToken=" + access, "securityToken"));
        // Sending one frame first makes this close come after a picture, unlike the wait-screen
        // test.
        server.sendFrame();
        server.closeSession(1, -1);
        Intent browser = null;
        // Polls for about 5 s until the activity has started another one.
        for (int i = 0; i < 100 && browser == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            browser = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(GCBrowserActivity.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void missingExtrasShowTheErrorDialog() {
        Intent intent = new Intent().setClassName("jp.ralrerio.app", StreamingModeActivity.class.getName());
        // No extras at all, then a host and port without a security token.
        for (Intent launch : new Intent[] {intent, new Intent(intent).putExtra("hostname", "127.0.0.1").putExtra("port", 1)}) {
            // Destroys the previous launch's screen before building the next.
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            // Resetting makes the latest dialog this launch's own, not the one before.
            ShadowAlertDialog.reset();
            controller = Robolectric.buildActivity(StreamingModeActivity.class, launch).setup();
            activity = controller.get();
            // setup alone must already have shown the dialog, so no polling is done here.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.common_error_message), Shadows.shadowOf(dialog).getMessage().toString());
        }
    }
}
