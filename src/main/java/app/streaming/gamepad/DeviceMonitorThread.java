/*
 * Watches for unplugged gamepads. Once a second it compares the handler's registered device ids
 * with the ids the system currently reports. For each missing device it tells the native side that
 * player is gone and removes it from the handler's shared device map. The thread ends once a pass
 * leaves the map empty, or when it is interrupted; on interrupt every remaining player is reported
 * unplugged and the map is cleared. The handler starts a new instance when a device registers and
 * no monitor is alive.
 */
package app.streaming.gamepad;

import android.view.InputDevice;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

class DeviceMonitorThread extends Thread {

    final GamepadInputHandler handler;

    DeviceMonitorThread(final GamepadInputHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {

        // Background priority keeps this polling from competing with the UI and input threads.
        android.os.Process.setThreadPriority(android.os.Process.myTid(), android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // playerCount only changes when a device is removed. The loop therefore stops at the first
        // check after the pass that empties the map, e.g. two devices both vanishing drop it to 1
        // and then 0.
        for (int playerCount = handler.devices.size(); playerCount > 0; ) {

            Integer deviceId;

            // 抜き差し監視
            for (int i = 0; i < handler.devices.size(); i++) {

                // デバイスIDを取得
                deviceId = handler.devices.keyAt(i);

                // 抜かれたデバイスを検出
                final int[] deviceIds = InputDevice.getDeviceIds();
                boolean find = false;
                for (final int devid : deviceIds) {
                    if (devid == deviceId.intValue()) {
                        find = true;
                        break;
                    }
                }
                // A registered id missing from the system list means that device disconnected
                // since the last pass.
                if (!find) {
                    final GamepadDevice device = handler.devices.get(deviceId.intValue());
                    GCGamePad.sendDeviceUnplugged(device.getPlayerIndex());

                    // デバイスを削除
                    handler.devices.delete(deviceId.intValue());
                    // The next entry has moved into this index.
                    i--;

                    // デバイス数の変更
                    playerCount = handler.devices.size();
                }
            }

            // 1秒ごとに変化を確認
            try {
                // An interrupt during this wait is the shutdown path; it ends the thread whatever
                // playerCount is.
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                // 全デバイスを解除
                for (int j = 0; j < handler.devices.size(); ++j) {
                    deviceId = handler.devices.keyAt(j);

                    final GamepadDevice device = handler.devices.get(deviceId.intValue());
                    GCGamePad.sendDeviceUnplugged(device.getPlayerIndex());
                }
                // Clearing after the notifications leaves no registered device, so each pad must
                // be registered again from its next event.
                handler.devices.clear();
                break;
            }
        }
    }
}
