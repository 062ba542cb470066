/*
 * Polls every 100 ms and, once host.pendingTimestamp is more than host.fadeoutDelayMs old, sends
 * message 20 to host.handler a single time. restart() resets the timer and that flag and calls the
 * activity's showMenu, so another message follows after the next full delay. halt() ends the loop.
 */
package app.streaming.gamepad;


import logging.AppLogger;

class MenuFadeoutThread extends Thread {
    private volatile boolean halted;
    private volatile boolean timeoutSent;
    final GamepadFragment host;

    MenuFadeoutThread(GamepadFragment fragment) {
        super();
        this.halted = false;
        this.timeoutSent = false;
        this.host = fragment;
        // Start the fade timer from now
        this.host.pendingTimestamp = System.currentTimeMillis();
    }

    void halt() {
        AppLogger.debug("Square enix UI", "Menu Fadeout Halt");
        this.halted = true;
    }

    public void restart() {
        this.host.pendingTimestamp = System.currentTimeMillis();
        // Clearing the flag lets the loop send message 20 again once the new delay has passed.
        this.timeoutSent = false;
        this.host.activity.showMenu();
    }

    public void run() {
        AppLogger.debug("Square enix UI", "Menu Fadeout Start");
        while (!this.halted) {
            // Post message 20 to the handler once the fade delay has passed
            if (!this.timeoutSent &&
                    (System.currentTimeMillis() - this.host.pendingTimestamp > this.host.fadeoutDelayMs)) {
                this.timeoutSent = true;
                this.host.handler.sendMessage(this.host.handler.obtainMessage(20));
            }

            try {
                // The 100 ms step means the message may come up to about 100 ms after the delay.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                AppLogger.error(e);
            }
        }
        AppLogger.debug("Square enix UI", "Menu Fadeout Exit");
    }
}
