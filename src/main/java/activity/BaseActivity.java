/*
 * Shows and dismisses two message dialogs, a wait dialog and a connecting dialog, and routes the
 * back key to an overridable hook. A dialog is created only while resumed is true, which onCreate,
 * onPause and onResume keep up to date. Dismissal is handed to an ActivityTask on a new thread,
 * code 0 for the wait dialog and code 1 for the other. dismissDialog also posts an immersive-mode
 * task to the main looper and sets pendingResume, so the next onResume repeats the dismissal.
 */
package activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.MessageDialogFragment;
import jp.ralrerio.app.R;


public class BaseActivity extends FragmentActivity {
    MessageDialogFragment dialog = null;
    MessageDialogFragment waitDialog = null;
    private boolean resumed = true;
    private boolean pendingResume = false;


    /**
     * Passing true shows the wait dialog only if the activity is resumed and no wait dialog is
     * held yet, so repeated calls add nothing; false goes to dismissWait.
     */
    public void setWaiting(boolean wait){
        if(wait){
            if (resumed) {
                if(waitDialog == null) {
                    waitDialog = MessageDialogFragment.newInstance(R.string.wait_message);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    waitDialog.show(fragmentManager, "wait");
                }
            }
        }
        else{
            dismissWait();
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        final int keyAction = ev.getAction();
        final int keyCode = ev.getKeyCode();
        // Only the press of the back key is consumed and sent to onBackKey; the release and every
        // other key go to the default dispatch.
        if (keyAction == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey();
            return true;
        }
        return super.dispatchKeyEvent(ev);
    }
    /**
     * Empty by default, so a back press does nothing unless a subclass overrides this.
     */
    protected void onBackKey(){

    }
    protected void dismissDialog() {
        if (resumed) {
            if (dialog != null) {
                new Thread(new ActivityTask(this, 1)).start();
            }
        }
        // These two steps run even when the activity is paused or no dialog is held.
        applyImmersiveMode();
        pendingResume = true;
    }
    protected void dismissWait() {
        if (resumed) {
            if (waitDialog != null) {
                new Thread(new ActivityTask(this, 0)).start();
            }
        }
    }
    public void setDialogShown(boolean show) {
        if (show) {
            showDialog();
        } else {
            dismissDialog();
        }
    }
    /**
     * Posting to the main looper lets this be called from any thread. Build.VERSION_CODES.R is API
     * 30, so code 2 runs below it and code 3 from it on.
     */
    public void applyImmersiveMode(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The task variant depends on the API level
        mainHandler.post(Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? new ActivityTask(this, 2) : new ActivityTask(this, 3));
    }
    protected void showDialog() {
        if (resumed) {
            if(dialog == null) {
                dialog = MessageDialogFragment.newInstance(R.string.connecting_message);
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        resumed = true;
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause; until onResume, show and dismiss calls create or dismiss
        // nothing.
        resumed = false;
    }

    @Override
    protected void onResume() {

        // Set before the replay below, because dismissDialog starts its task only while resumed is
        // true.
        resumed = true;
        if(pendingResume) {
            dismissDialog();
            // Cleared after the call, since dismissDialog sets the flag again and would otherwise
            // replay on every resume.
            pendingResume = false;
        }
        super.onResume();


    }

}
