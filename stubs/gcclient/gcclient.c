/*
 * Stand-in for the native streaming client "gcclient" (streaming engine, video decoder, renderer and
 * device layer), which is not part of this project. It implements every native method the Java
 * side declares with plain behaviour that lets the app run: a session is a TCP connection to the
 * game server at the address the app was given, over a line protocol that the game server stand-in
 * (stubs/server) speaks:
 *   client -> server: TOKEN <t>, NAME <touch input name>, INPUT <key> <val>, MOUSE <ax> <x> <ay> <y>,
 *                     TOUCH <mode> <x> <y> <index>, PLUGGED <type> <event> <name>, UNPLUGGED <type>,
 *                     AXIS <type> <axis> <val>, ANALOG <type> <axis> <val>, APPMSG <text>, PAUSE <n>, STOP
 *   server -> client: FRAME, MSG <application message>, CLOSE <reason> <key>
 * No video or audio is decoded or drawn.
 */
#include <jni.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define GAMEPAD(name) Java_jp_co_ralretro_base_nativeInterface_GCGamePad_##name
#define RENDER(name) Java_jp_co_ralretro_base_nativeInterface_GCRender_##name
#define AUDIO(name) Java_util_AudioConfig_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char server_host[256];
static int server_port;
static char security_token[512];
static char touch_input_name[256];
static int decoder_type, decoder_latency, audio_rate, audio_frames, render_width, render_height;
static int next_texture = 1;
static volatile int stop_requested;
static int session_fd = -1;
static int close_reason, close_key = -1;

static void copy_string(JNIEnv *env, jstring value, char *out, size_t size) {
    out[0] = 0;
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Sends one protocol line to the session; false when no session is open. */
static jboolean send_line(const char *line) {
    jboolean sent = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (session_fd >= 0) {
        size_t length = strlen(line);
        sent = send(session_fd, line, length, MSG_NOSIGNAL) == (ssize_t) length
               && send(session_fd, "\n", 1, MSG_NOSIGNAL) == 1;
    }
    pthread_mutex_unlock(&lock);
    return sent;
}

static int open_session(void) {
    struct addrinfo hints, *result, *entry;
    char port[16];
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    snprintf(port, sizeof port, "%d", server_port);
    if (getaddrinfo(server_host, port, &hints, &result) != 0) return -1;
    for (entry = result; entry != NULL && fd < 0; entry = entry->ai_next) {
        fd = socket(entry->ai_family, entry->ai_socktype, entry->ai_protocol);
        if (fd >= 0 && connect(fd, entry->ai_addr, entry->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(result);
    return fd;
}

static void call_static(JNIEnv *env, jclass activity, const char *name, const char *signature, jstring arg) {
    jmethodID method = (*env)->GetStaticMethodID(env, activity, name, signature);
    if (method != NULL) {
        if (arg != NULL) (*env)->CallStaticVoidMethod(env, activity, method, arg);
        else (*env)->CallStaticVoidMethod(env, activity, method);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Handles one line from the server; returns 0 when the server closed the session. */
static int handle_line(JNIEnv *env, jclass activity, char *line) {
    if (strcmp(line, "FRAME") == 0) {
        call_static(env, activity, "renderCallbackForNative", "()V", NULL);
    } else if (strncmp(line, "MSG ", 4) == 0) {
        jstring message = (*env)->NewStringUTF(env, line + 4);
        call_static(env, activity, "recvAppMsgCallbackForNative", "(Ljava/lang/String;)V", message);
        (*env)->DeleteLocalRef(env, message);
    } else if (strncmp(line, "CLOSE ", 6) == 0) {
        sscanf(line + 6, "%d %d", &close_reason, &close_key);
        return 0;
    }
    return 1;
}

/* Runs one session on the calling thread until gc_stop or the server's close. */
JNIEXPORT void JNICALL Java_jp_co_ralretro_base_activity_StreamingModeActivity_gc_1set_1object(JNIEnv *env, jclass activity) {
    char buffer[8192], line[600];
    size_t used = 0;
    int open = 1;
    close_reason = 0;
    close_key = -1;
    int fd = open_session();
    if (fd < 0) {
        close_reason = 2;
        call_static(env, activity, "stopCallbackForNative", "()V", NULL);
        return;
    }
    pthread_mutex_lock(&lock);
    session_fd = fd;
    pthread_mutex_unlock(&lock);
    snprintf(line, sizeof line, "TOKEN %s", security_token);
    send_line(line);
    while (open && !stop_requested) {
        struct pollfd poller = {fd, POLLIN, 0};
        if (poll(&poller, 1, 100) <= 0) continue;
        ssize_t count = recv(fd, buffer + used, sizeof buffer - used - 1, 0);
        if (count <= 0) break;
        used += (size_t) count;
        buffer[used] = 0;
        char *start = buffer, *end;
        while (open && (end = strchr(start, '\n')) != NULL) {
            *end = 0;
            open = handle_line(env, activity, start);
            start = end + 1;
        }
        used = strlen(start);
        memmove(buffer, start, used + 1);
    }
    if (stop_requested) send_line("STOP");
    pthread_mutex_lock(&lock);
    session_fd = -1;
    pthread_mutex_unlock(&lock);
    close(fd);
    call_static(env, activity, "stopCallbackForNative", "()V", NULL);
}

JNIEXPORT jint JNICALL GAMEPAD(gc_1create)(JNIEnv *env, jclass type) {
    stop_requested = 0;
    return 0;
}

JNIEXPORT void JNICALL GAMEPAD(gc_1destroy)(JNIEnv *env, jclass type) {
    stop_requested = 1;
}

JNIEXPORT void JNICALL GAMEPAD(gc_1stop)(JNIEnv *env, jclass type) {
    stop_requested = 1;
}

JNIEXPORT void JNICALL GAMEPAD(gc_1pause)(JNIEnv *env, jclass type, jint pause) {
    char line[32];
    snprintf(line, sizeof line, "PAUSE %d", pause);
    send_line(line);
}

JNIEXPORT void JNICALL GAMEPAD(gc_1receiver)(JNIEnv *env, jclass type) {
}

/* No hardware decoder is tested here. */
JNIEXPORT jint JNICALL GAMEPAD(gc_1checkHW_1decoder_1result_1avgLatency)(JNIEnv *env, jclass type) {
    return 0;
}

JNIEXPORT jint JNICALL GAMEPAD(gc_1checkHW_1decoder_1result_1frame_1num)(JNIEnv *env, jclass type) {
    return 0;
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1check_1HW_1decoder)(JNIEnv *env, jclass type) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL GAMEPAD(gc_1get_1server_1side_1close_1reason)(JNIEnv *env, jclass type) {
    return close_reason;
}

JNIEXPORT jint JNICALL GAMEPAD(gc_1get_1server_1side_1close_1key)(JNIEnv *env, jclass type) {
    return close_key;
}

JNIEXPORT void JNICALL GAMEPAD(gc_1set_1Surface)(JNIEnv *env, jclass type, jobject surface) {
}

JNIEXPORT void JNICALL GAMEPAD(gc_1set_1decoderType)(JNIEnv *env, jclass type, jint decoder, jint latency) {
    decoder_type = decoder;
    decoder_latency = latency;
}

JNIEXPORT void JNICALL GAMEPAD(gc_1set_1security_1token)(JNIEnv *env, jclass type, jstring token) {
    copy_string(env, token, security_token, sizeof security_token);
}

JNIEXPORT void JNICALL GAMEPAD(gc_1set_1server_1address)(JNIEnv *env, jclass type, jstring address, jint port) {
    copy_string(env, address, server_host, sizeof server_host);
    server_port = port;
}

JNIEXPORT void JNICALL GAMEPAD(gc_1set_1touch_1input_1name)(JNIEnv *env, jclass type, jstring name) {
    char line[300];
    copy_string(env, name, touch_input_name, sizeof touch_input_name);
    snprintf(line, sizeof line, "NAME %s", touch_input_name);
    send_line(line);
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1send_1device_1analog_1axis)(JNIEnv *env, jclass type, jint device, jint axis, jint value) {
    char line[64];
    snprintf(line, sizeof line, "ANALOG %d %d %d", device, axis, value);
    return send_line(line);
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1send_1device_1axis)(JNIEnv *env, jclass type, jint device, jint axis, jint value) {
    char line[64];
    snprintf(line, sizeof line, "AXIS %d %d %d", device, axis, value);
    return send_line(line);
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1send_1device_1plugged)(JNIEnv *env, jclass type, jint device, jstring name, jint event) {
    char line[300], device_name[256];
    copy_string(env, name, device_name, sizeof device_name);
    snprintf(line, sizeof line, "PLUGGED %d %d %s", device, event, device_name);
    return send_line(line);
}

JNIEXPORT void JNICALL GAMEPAD(gc_1send_1device_1unplugged)(JNIEnv *env, jclass type, jint device) {
    char line[32];
    snprintf(line, sizeof line, "UNPLUGGED %d", device);
    send_line(line);
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1send_1input)(JNIEnv *env, jclass type, jint key, jint value) {
    char line[64];
    snprintf(line, sizeof line, "INPUT %d %d", key, value);
    return send_line(line);
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1send_1mouse)(JNIEnv *env, jclass type, jint axis_x, jint x, jint axis_y, jint y) {
    char line[80];
    snprintf(line, sizeof line, "MOUSE %d %d %d %d", axis_x, x, axis_y, y);
    return send_line(line);
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1send_1multitouch_1move)(JNIEnv *env, jclass type, jint mode, jint x, jint y, jint index) {
    char line[80];
    snprintf(line, sizeof line, "TOUCH %d %d %d %d", mode, x, y, index);
    return send_line(line);
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1send_1application_1message)(JNIEnv *env, jclass type, jstring message) {
    char line[600], text[580];
    copy_string(env, message, text, sizeof text);
    snprintf(line, sizeof line, "APPMSG %s", text);
    return send_line(line);
}

JNIEXPORT jboolean JNICALL GAMEPAD(gc_1set_1opensles_1audio)(JNIEnv *env, jclass type, jint rate, jint frames) {
    audio_rate = rate;
    audio_frames = frames;
    return JNI_TRUE;
}

/* Renderer: hands out texture ids and keeps the view size; nothing is drawn. */
JNIEXPORT jint JNICALL RENDER(gc_1render_1create_1texture)(JNIEnv *env, jclass type, jobject context) {
    return next_texture++;
}

JNIEXPORT void JNICALL RENDER(gc_1render_1draw_1texture)(JNIEnv *env, jclass type) {
}

JNIEXPORT void JNICALL RENDER(gc_1render_1draw)(JNIEnv *env, jclass type) {
}

JNIEXPORT void JNICALL RENDER(gc_1render_1init)(JNIEnv *env, jclass type, jobject context) {
}

JNIEXPORT void JNICALL RENDER(gc_1render_1resize)(JNIEnv *env, jclass type, jint width, jint height) {
    render_width = width;
    render_height = height;
}

/* Audio: no OpenSL ES here, so the frame size is the one last configured (0, unknown, at first). */
JNIEXPORT void JNICALL AUDIO(gc_1audio_1initialize)(JNIEnv *env, jclass type) {
}

JNIEXPORT jint JNICALL AUDIO(gc_1audio_1get_1frame_1size)(JNIEnv *env, jclass type) {
    return audio_frames;
}

JNIEXPORT jint JNICALL AUDIO(gc_1audio_1get_1latency)(JNIEnv *env, jclass type) {
    return audio_rate > 0 ? audio_frames * 1000 / audio_rate : 0;
}
