package jp.co.ralretro.base.nativeInterface;

import android.view.Surface;

import logging.AppLogger;
import app.nativelib.NativeLoader;

/**
 * ネイティブ機能実装クラス
 */
public class GCGamePad  extends NativeLoader
{

    /**
     * コンストラクタ
     */
    private GCGamePad() {
    }

    /**
     * ストリーム制御用パラメータ生成
     */
    public static int create() {
        // Every public method in this class passes its arguments unchanged to the native method of
        // the matching name and returns that result as is. Nothing is checked, clamped or cached
        // on the Java side, so the native code alone decides valid ranges and call order.
        return gc_create();
    }

    /**
     * デストラクタ
     */
    public static void destroy() {
        gc_destroy();
    }


    /**
     * ストリーム制御用パラメータ設定
     */
    private static native int gc_create();
    /**
     * 破棄
     */
    private static native void gc_destroy();
    /**
     * 停止
     */
    private static native void gc_stop();
    /**
     * 停止
     */
    public static void stop() {
        gc_stop();
    }
    /**
     * 一時停止/再開
     */
    public static void pause(int pause) {
        // The flag goes across as a plain int, and this method accepts any value, not only 0 or 1.
        gc_pause(pause);
    }


    /**
     * 一時停止/再開
     */
    private static native void gc_pause(int pause);
    private static native void gc_receiver();
    /**
     * HWデコーダチェック結果取得（遅延時間）
     */
    public static int getHwDecoderAvgLatency() {
        return gc_checkHW_decoder_result_avgLatency();
    }
    /**
    * HWデコーダチェック結果取得（デコード画枚数）
     */
    public static int getHwDecoderFrameNum() {
        return gc_checkHW_decoder_result_frame_num();
    }
    /**
    * ネイティブサイドでHWデコーダチェックをする。
 */
    public static boolean checkHwDecoder() {
        // Only a boolean comes back here. The latency and frame count are read afterwards through
        // the two separate getters above.
        return gc_check_HW_decoder();
    }
    /**
    * サーバー側からの切断の理由を取得する。
     */
    public static int getServerSideCloseReason() {
        return gc_get_server_side_close_reason();
    }
    /**
     * サーバー側からの切断キーを取得する。
     */
    public static int getServerSideCloseKey() {
        return gc_get_server_side_close_key();
    }
    /**
     * 遅延時間チェック
     */
    private static native int gc_checkHW_decoder_result_avgLatency();
    /**
     * ビデオデコード枚数チェック
     */
    private static native int gc_checkHW_decoder_result_frame_num();
    /**
     * HWデコードチェック実行
     */
    private static native boolean gc_check_HW_decoder();
    /**
     * サーバー側からの切断の理由を取得する。
     */
    private static native int gc_get_server_side_close_reason();
    /**
     * サーバー側からの切断キーを取得する。
     */
    private static native int gc_get_server_side_close_key();

    /**
     * 描画先Surfaceを設定する。
     */
    public static native void gc_set_Surface(Surface surface);

    /**
     * デコーダタイプ選択。
     */
    public static void setDecoderType(int type, int latency) {
        // Decoder type and latency are always handed over together in one native call.
        gc_set_decoderType(type, latency);
    }

    /**
     * デコーダタイプ選択。
     */
    private static native void gc_set_decoderType(int type, int latency);

    /**
     * セキュリティトークン
     */
    public static void setSecurityToken(String token) {
        gc_set_security_token(token);
    }

    /**
     * セキュリティトークン
     */
    private static native void gc_set_security_token(String token);

    /**
     * サーバーアドレスセット
     * @param address
     * @param port
     */
    public static void setServerAddress(String address, int port) {
        // Address and port are always handed over together in one native call.
        gc_set_server_address(address, port);
    }
    /**
     * サーバーアドレスセット
     * @param address
     * @param port
     */
    private static native void  gc_set_server_address(String address, int port);

    /**
     * タッチ入力名をセット
     * @param inputName
     */
    public static void setTouchInputName(String inputName) {
        gc_set_touch_input_name(inputName);
    }
    /**
     * タッチ入力名をセット
     * @param inputName
     */
    private static native void gc_set_touch_input_name(String inputName);


    /**
     * アナログ軸情報をセット
     * @param playerIndex
     * @param axis
     * @param val
     */
    private final static native boolean gc_send_device_analog_axis(int playerIndex, int axis, int val);

    /**
     * アナログ軸情報セット
     * @param playerIndex プレイヤー番号
     * @param axis 軸
     * @param val 値
     * @return 送信結果
     */
    public static boolean sendDeviceAnalogAxis(int playerIndex, int axis, int val) {
        // The message has no separators, so player 1, axis 2 and value 3 are logged as "device 1axis
        // 2value 3". The log line is written on every call, before the send, even when the send
        // then fails.
        AppLogger.log("device " + playerIndex +
                "axis " + axis +
                "value " + val);

        return gc_send_device_analog_axis(playerIndex, axis, val);
    }
    private final static native boolean gc_send_device_axis(int playerIndex, int axis, int val);
    /**
     * 軸情報セット
     * @param playerIndex プレイヤー番号
     * @param axis 軸
     * @param val 値
     * @return 送信結果
     */
    public static boolean sendDeviceAxis(int playerIndex, int axis, int val) {
        // Same log format as the analog version. Logging and sending are separate steps, so a
        // failed send still leaves its log line.
        AppLogger.log("device " + playerIndex +
                "axis " + axis +
                "value " + val);
        return gc_send_device_axis(playerIndex, axis, val);
    }

    /**
     * デバイス認識メッセージをセット
     * @param playerIndex
     * @param name
     * @param axisCount
     */
    private final static native boolean gc_send_device_plugged(int playerIndex, String name, int axisCount);

    /**
     * デバイス接続状況セット
     * @param playerIndex プレイヤー番号
     * @param name デバイス名
     * @param axisCount 軸の数
     * @return 送信結果
     */
    public static boolean sendDevicePlugged(int playerIndex, String name, int axisCount) {
        return gc_send_device_plugged(playerIndex, name, axisCount);
    }

    /**
     * デバイス切断メッセージをセット
     * @param playerIndex
     */
    private final static native void gc_send_device_unplugged(int playerIndex);

    /**
     * デバイス切断状況セット
     * @param playerIndex プレイヤー番号
     */
    public static void sendDeviceUnplugged(int playerIndex) {
        // Unlike sendDevicePlugged, this gives the caller no success flag to check.
        gc_send_device_unplugged(playerIndex);
    }


    /**
     * 入力情報設定
     */
    private static native boolean gc_send_input(int key, int val);
    public static boolean sendInput(int key, int val) {
        // With key 5 and val 1 this logs "axis 5value 1".
        AppLogger.log("axis " + key +
                "value " + val);
        return gc_send_input(key, val);
    }
    /**
     * マウス入力情報設定
     */
    private static native boolean gc_send_mouse(int mouseaxisX,int mouseX, int mouseaxisY,int mouseY);
    public static boolean sendMouse(int mouseAxisX,int mouseX, int mouseAxisY,int mouseY) {
        // With 1, 5, 2 and 7 this logs "axis X1 5axis Y 2 7".
        AppLogger.log("axis X" + mouseAxisX + " " + mouseX +
                "axis Y " + mouseAxisY + " " + mouseY
                );
        return gc_send_mouse(mouseAxisX, mouseX, mouseAxisY, mouseY);
    }
    /**
     * マルチタッチ移動情報送信
     */
    private static native boolean gc_send_multitouch_move(int mode, int mouseX, int mouseY, int index);
    private static native boolean gc_send_application_message(String message);
    /**
     * Application情報送信
     * @param message
     * @return 送信結果
     */
    public static boolean sendApplicationMessage(String message) {
        return gc_send_application_message(message);
    }

    /**
     * OPENSLES制御
     */
    private static native boolean gc_set_opensles_audio(int sampleRate, int frameSize);
    /**
     * Sample rate and frame size are plain ints passed through unchanged. The boolean result comes
     * from the native side.
     */
    public static boolean setOpenslesAudio(int sampleRate, int frameSize) {
        return gc_set_opensles_audio(sampleRate, frameSize);
    }

}
