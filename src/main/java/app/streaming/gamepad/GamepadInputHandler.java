/*
 * Routes gamepad key and joystick motion events to per-device GamepadDevice objects. A device
 * object is created and registered the first time a device sends an event. Registration assigns
 * the lowest free player index and reports the device as plugged under its own name or a generic
 * one. It also makes sure a DeviceMonitorThread is running to detect removal. Until enable is
 * called no device is created and every event is reported as unhandled.
 */
package app.streaming.gamepad;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import logging.AppLogger;
import jp.co.ralretro.base.activity.StreamingModeActivity;
import jp.co.ralretro.base.nativeInterface.GCGamePad;

/**
 * ゲームパッドInput 処理に関するクラスです。
 */
public class GamepadInputHandler {

    /**
     * Keyed by Android device id and shared with DeviceMonitorThread, which deletes entries for
     * unplugged devices and clears the map on interrupt.
     */
    SparseArray<GamepadDevice> devices;
    private StreamingModeActivity activity;
    private DeviceMonitorThread monitor;
    private boolean enabled;

    public GamepadInputHandler(final StreamingModeActivity activity) {

        this.enabled = false;

        this.activity = activity;
        this.devices = new SparseArray<>();

        // 監視スレッドは未起動
        this.monitor = null;
    }

    private GamepadDevice getOrCreateDevice(final InputEvent event) {

        final int deviceId = event.getDeviceId();
        // A disabled handler returns null here, so both event methods answer false.
        if (!enabled) {
            return null;
        }

        GamepadDevice device = devices.get(deviceId);

        // Devices are discovered only through their first event; a connected pad that sends
        // nothing is never registered.
        if (device == null) {

            final InputDevice inputDevice = event.getDevice();
            // Without an InputDevice there are no motion ranges or name to read, so the event goes
            // unhandled.
            if (inputDevice == null) {
                return null;
            }

            // 操作しか検知できないが、したら登録
            device = new GamepadDevice(inputDevice, activity);
            // Player indices start at 1; a new device takes the lowest index that no registered
            // device holds, e.g. the third registered device gets 3.
            int playerIndex = 1;
            for (int i = 0; i < devices.size(); i++) {
                if (devices.valueAt(i).getPlayerIndex() == playerIndex) {
                    playerIndex++;
                    // Setting i to -1 restarts the scan after each hit: with indices 1 and 3
                    // taken, the candidate goes 1, then 2, and stops at 2.
                    i = -1;
                }
            }
            device.setPlayerIndex(playerIndex);
            devices.put(deviceId, device);

            // 検出されるゲームパッド一覧
            final String[] deviceList = new String[]{
                "Generic X-Box pad",
                "Logitech Gamepad F710",
                "Logicool Logicool Cordless RumblePad 2",
                "Logitech Logitech Cordless RumblePad 2",
                "Mad Catz C.T.R.L.R",
                "Amazon Fire Game Controller",
                "Wireless Controller",
                "Air Commander",
                "TS-201 Remote",
                "SteelSeries Stratus XL",
                "Xbox Wireless Controller",
            };

            // 列挙されていないゲームパッド判定 Generic Gamepad
            final String deviceName = inputDevice.getName().trim();
            AppLogger.logWithTag("device", deviceName);

            boolean isKnownDevice = false;
            for (final String validDevice : deviceList) {
                // The trimmed name must match a list entry exactly, including case and spacing.
                if (validDevice.compareTo(deviceName) == 0) {
                    isKnownDevice = true;
                    break;
                }
            }

            // Generic Gamepad扱いの場合、いったんGenericにまとめる
            final String sendDeviceName = isKnownDevice ? deviceName : "Android common gamepad";

            // The native side receives the player index, the chosen name and the number of
            // joystick-class axes.
            GCGamePad.sendDevicePlugged(device.getPlayerIndex(), sendDeviceName, device.getAxisCount());

            // A monitor that ended because the map emptied is replaced by a new thread, since a
            // Thread cannot be started twice.
            if ((monitor == null) || (!monitor.isAlive())) {
                // monitoring device detach
                monitor = new DeviceMonitorThread(this);
                monitor.start();
            }
        }
        return device;
    }

    public boolean onMotionEvent(final MotionEvent event) {
        final int targetMask = InputDevice.SOURCE_CLASS_JOYSTICK;
        // Only joystick MOVE events are handled; anything else is left to the caller.
        if (((event.getSource() & targetMask) != targetMask) || (event.getAction() != MotionEvent.ACTION_MOVE)) {
            return false;
        }
        final GamepadDevice device = getOrCreateDevice(event);
        if (device != null) {
            device.onMotionEvent(event);
            return true;
        }
        return false;
    }

    public boolean onKeyEvent(final KeyEvent event) {
        final int targetMask = InputDevice.SOURCE_GAMEPAD;
        // Sources missing any SOURCE_GAMEPAD bit are left to the caller.
        if ((event.getSource() & targetMask) != targetMask) {
            return false;
        }
        final GamepadDevice device = getOrCreateDevice(event);
        if (device != null) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    return device.onKeyDown(event);
                case KeyEvent.ACTION_UP:
                    return device.onKeyUp(event);
                default:
                    // Actions other than down and up are not handled.
                    return false;
            }
        }
        return false;
    }

    /**
     * There is no matching disable; once enabled, devices register on their next event.
     */
    public void enable() {
        this.enabled = true;
    }
}
