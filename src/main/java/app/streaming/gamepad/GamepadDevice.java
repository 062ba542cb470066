/*
 * Translates one Android input device's joystick motion and key presses into native gamepad calls,
 * tagged with the device's player index. The constructor records which axes belong to the joystick
 * class. onMotionEvent forwards only axes whose value changed, scaled to a signed 32768 range, and
 * sends 0 inside the flat zone. onKeyDown and onKeyUp map recognized keys to native codes and fold
 * the four directional keys into two shared axes. Key-downs are remembered so that a release is
 * sent only for keys seen pressed.
 */
package app.streaming.gamepad;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import jp.co.ralretro.base.activity.StreamingModeActivity;
import jp.co.ralretro.base.nativeInterface.GCGamePad;

/**
 * ゲームパッド操作に関するクラスです。
 */
public class GamepadDevice {

    // input device
    private final InputDevice device;

    // player mapping
    private int playerIndex;

    // joystick axes
    private final int[] axes;
    private final float[] axisValues;

    // key state
    private final SparseIntArray keyStates;

    public GamepadDevice(final InputDevice device, final StreamingModeActivity activity) {

        this.device = device;
        playerIndex = 0;

        // list joystick axes
        int axisCount = 0;
        // Two passes over the same range list: the first counts joystick-class ranges to size the
        // arrays, and the second fills axes in the same order, so axes[k] and axisValues[k] always
        // refer to the same axis.
        final List<InputDevice.MotionRange> motionRanges = device.getMotionRanges();
        for (final InputDevice.MotionRange motionRange : motionRanges) {
            if ((motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                axisCount++;
            }
        }

        axes = new int[axisCount];
        // axisValues start at 0, so the first event sends an axis only when its reading is
        // non-zero.
        axisValues = new float[axisCount];
        int i = 0;
        for (final InputDevice.MotionRange motionRange : motionRanges) {
            if ((motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                axes[i++] = motionRange.getAxis();
            }
        }

        // initialize key states
        keyStates = new SparseIntArray();
    }

    /**
     * Recognized keys are back, the two extra codes 3001 and 3002, the four D-pad directions and
     * center, and whatever KeyEvent.isGamepadButton accepts; both key handlers leave any other key
     * unhandled.
     */
    private static boolean isGamepadKey(final int keyCode) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {  // back
            return true;
        } else if (keyCode == 3001) {
            return true;
        } else if (keyCode == 3002) {
            return true;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:  // Up and DPad
                case KeyEvent.KEYCODE_DPAD_DOWN:  // Down and DPad
                case KeyEvent.KEYCODE_DPAD_LEFT:  // Left and DPad
                case KeyEvent.KEYCODE_DPAD_RIGHT:  // Right and DPad
                case KeyEvent.KEYCODE_DPAD_CENTER:  // OK
                    return true;
                default:
                    break;
            }
        }

        return KeyEvent.isGamepadButton(keyCode);
    }

    public int getAxisCount() {
        return axes.length;
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public boolean onMotionEvent(final MotionEvent event) {

        for (int i = 0; i < axes.length; i++) {
            // 軸に変化があった場合にのみ処理
            final float value = event.getAxisValue(axes[i]);
            // Exact float comparison against the last stored raw reading; unchanged axes send
            // nothing. Because the raw reading is stored, two different readings inside the flat
            // zone each send 0.
            if (axisValues[i] != value) {
                int arg;
                // フラット範囲内の値は 0 として扱う
                final InputDevice.MotionRange motionRange = device.getMotionRange(axes[i], event.getSource());
                // Magnitudes up to the device's flat value send 0; larger ones are scaled. With
                // flat 0.1, a reading of 0.05 sends 0, 0.5 sends 16384, and -1.0 sends -32768.
                if (Math.abs(value) > motionRange.getFlat()) {
                    arg = (int)(32768.0f * value);
                } else {
                    arg = 0;
                }

                // native 送信
                GCGamePad.sendDeviceAnalogAxis(playerIndex, axes[i], arg);
                // 値の保存
                axisValues[i] = value;
            }
        }

        // Always true, even when no axis changed.
        return true;
    }

    public boolean onKeyDown(final KeyEvent event) {

        boolean keyUsed = false;
        final int keyCode = event.getKeyCode();
        if (isGamepadKey(keyCode)) {
            keyUsed = true;
            // キーリピートされている場合は無視する
            if (event.getRepeatCount() != 0) {
                return keyUsed;
            }
            // 状態保存
            keyStates.put(keyCode, 1);

            int arg = 1;
            final int PadID = 109;
            final int DpadX = 2049;
            final int DpadY = 2050;
            int padType;

            // Back goes out as PadID. Up and left send -1, down and right send +1, on DpadY and
            // DpadX respectively, e.g. D-pad up sends (player, DpadY, -1). Every other key is sent
            // under its own key code with value 1.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    padType = PadID;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    padType = DpadY;
                    arg = -1;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    padType = DpadY;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    padType = DpadX;
                    arg = -1;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    padType = DpadX;
                    break;
                default:
                    padType = keyCode;
                    break;
            }

            // native 送信
            GCGamePad.sendDeviceAxis(playerIndex, padType, arg);
        }

        return keyUsed;
    }

    public boolean onKeyUp(final KeyEvent event) {

        boolean keyUsed = false;

        // 関係ないキーの場合は無視する
        final int keyCode = event.getKeyCode();
        if (isGamepadKey(keyCode)) {
            keyUsed = true;
            // キー状態の確認
            if (keyStates.indexOfKey(keyCode) >= 0) {
                // 状態保存
                keyStates.put(keyCode, 0);

                final int PadID = 109;
                final int DpadX = 2049;
                final int DpadY = 2050;
                int padType;

                // Both directions of a pair release to 0 on their shared axis, e.g. releasing up
                // sends (player, DpadY, 0).
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        padType = PadID;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        padType = DpadY;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        padType = DpadX;
                        break;
                    default:
                        padType = keyCode;
                        break;
                }

                // native 送信
                GCGamePad.sendDeviceAxis(playerIndex, padType, 0);
            }
        }

        return keyUsed;
    }

    /**
     * Set by the handler right after construction, before the plug event; every later native call
     * uses it.
     */
    public void setPlayerIndex(final int index) {
        playerIndex = index;
    }
}
