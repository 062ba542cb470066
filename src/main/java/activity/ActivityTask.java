/*
 * Runs one of four UI chores for a BaseActivity, chosen by mode, on the main thread. run checks
 * the looper first. Called from any other thread, it posts itself back through runOnUiThread and
 * returns, so the switch only executes on the UI thread, where it may touch the activity's dialog
 * fields and window.
 */
package activity;

import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * BaseActivity's work on its UI thread: mode 0 dismisses the wait dialog, 1 the message dialog,
 * 2 and 3 hide the system bars (below API 30, and from API 30 on).
 */
class ActivityTask implements Runnable {
    final BaseActivity activity;
    final int mode;

    ActivityTask(BaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Comparing loopers tells whether this is the main thread. The instance reposted through
        // runOnUiThread passes this test on its second run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        switch (mode) {
            case 0:
                if (activity.waitDialog != null) {
                    // dismissAllowingStateLoss does not throw when the activity has already saved
                    // its state. Nulling the field afterwards makes a repeated task of the same
                    // mode do nothing.
                    activity.waitDialog.dismissAllowingStateLoss();
                    activity.waitDialog = null;
                }
                break;
            case 1:
                if (activity.dialog != null) {
                    activity.dialog.dismissAllowingStateLoss();
                    activity.dialog = null;
                }
                break;
            case 2:
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                break;
            default:
                // Reached by mode 3 and by any other value. getInsetsController exists only from
                // API 30, so these modes belong to API 30 and later.
                WindowInsetsController controller = activity.getWindow().getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.systemBars());
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
                break;
        }
    }
}
