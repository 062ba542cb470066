package util;

import app.nativelib.NativeLoader;

/**
 * The native audio layer's settings: OpenSL ES frame size (0 when unknown) and output latency.
 */
public class AudioConfig extends NativeLoader {
    private AudioConfig() {
    }

    public static void initialize() {
        gc_audio_initialize();
    }

    public static int getFrameSize() {
        return gc_audio_get_frame_size();
    }

    public static int getLatency() {
        return gc_audio_get_latency();
    }

    private static native void gc_audio_initialize();

    private static native int gc_audio_get_frame_size();

    private static native int gc_audio_get_latency();
}
