/*
 * Polls every 10 ms to fade the gamepad UI out after a period without input and to fade it back in
 * on request. Each pass compares the time since host.lastInputTime with host.gamepadTimeoutMs and,
 * the first time it is exceeded while fadedOut is false, posts FadeRunnable code 0 to the UI
 * thread. fadeIn() only raises a flag that the loop answers with FadeRunnable code 1. halt() ends
 * the loop after the current pass.
 */
package app.streaming.gamepad;

import logging.AppLogger;

class FadeoutThread extends Thread {
    private volatile boolean halted;
    boolean fadedOut;
    private volatile boolean fadeInRequested;
    final GamepadFragment host;

    FadeoutThread(GamepadFragment fragment) {
        super();
        this.halted = false;
        this.fadedOut = false;
        this.fadeInRequested = false;
        this.host = fragment;
        // Start the idle timer from now
        this.host.lastInputTime = System.currentTimeMillis();
    }

    boolean isFadedOut() {
        AppLogger.debug("Square enix UI", "Fadeout isFadeouted");
        return this.fadedOut;
    }

    void fadeIn() {
        AppLogger.debug("Square enix UI", "Fadeout fadein");
        this.fadeInRequested = true;
    }

    void halt() {
        AppLogger.debug("Square enix UI", "Fadeout Halt");
        this.halted = true;
    }

    public void run() {
        AppLogger.debug("Square enix UI", "Fadeout Start");
        while (!this.halted) {
            // Fade out once the idle timeout has passed
            if (!this.fadedOut &&
                    (System.currentTimeMillis() - this.host.lastInputTime > this.host.gamepadTimeoutMs)) {
                // The comparison is strict: with a 5000 ms timeout and last input at t=0, nothing
                // happens at exactly 5000 ms. Set before posting, so later passes do not post
                // again.
                this.fadedOut = true;

                this.host.activity.runOnUiThread(new FadeRunnable(this, 0));
            }

            // Fade in when requested
            if (this.fadeInRequested) {
                // Cleared before posting so one request gives one fade-in; a request made during
                // the post is kept for the next pass.
                this.fadeInRequested = false;
                this.host.activity.runOnUiThread(new FadeRunnable(this, 1));
            }

            try {
                // An interrupt is only logged and the loop goes on; only halt() stops it.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                AppLogger.error(e);
            }
        }
        AppLogger.debug("Square enix UI", "Fadeout Exit");
    }
}
