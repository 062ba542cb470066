/*
 * Base activity giving subclasses one shared spinner progress dialog and a single back-key hook.
 * dispatchKeyEvent sends back-key presses to onPressBackKey and consumes them. showProgressDialog
 * and dismissProgressDialog act only while isForeground is true, and each dismiss request sets a
 * flag that makes the next onResume dismiss again once, then clear the flag.
 */
package jp.co.zaldarix.game.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import jp.co.zaldarix.game.lastremnant.R;
import jp.ralrerio.app.PlaneProgressDialog;

/**
 * FragmentActivityの基底クラス.
 */
public class MyFragmentActivity extends FragmentActivity {

    /**
     * 時間のかかる処理の際に表示されるダイアログ.
     */
    private PlaneProgressDialog planeProgressDialog = null;

    /** 時間のかかる処理の際に表示されるダイアログ */
    private ProgressDialog progressDialog = null;

    /** アクティビティがフォアグランドかどうかフラグ */
    private boolean isForeground = true;
    /** ダイアログを閉じたかのフラグ* */
    private boolean isdiplayflag = false;

    /**
     * アクティビティ生成時の処理
     *
     * @param savedInstanceState
     *            保存された値
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        this.isForeground = true;
        super.onCreate(savedInstanceState);

    }

    /**
     * アクティビティ復帰時に呼ばれる処理.<br>
     */
    @Override
    protected void onResume() {
        this.isForeground = true;

        // A dismiss request made earlier is repeated here, so a dialog still open when the
        // activity comes back gets closed.
        if (isdiplayflag == true)
        {
            dismissProgressDialog();
            isdiplayflag = false;
        }

        super.onResume();
    }

    /**
     * Clears the foreground flag, so dialogs are not shown or dismissed on a background window.
     */
    @Override
    protected void onPause() {
        this.isForeground = false;
        super.onPause();
    }

    /**
     * バックキー押下時はonPressBackKeyを呼び出し、イベントを消費する.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed; its ACTION_UP and all other keys go to
        // the default dispatch.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()){
                    case KeyEvent.KEYCODE_BACK:
                        this.onPressBackKey();
                        break;
                    default:
                        return super.dispatchKeyEvent(event);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Does nothing by default, so the back key is swallowed unless a subclass overrides this.
     */
    protected void onPressBackKey() {}

    /** 時間のかかる処理の際に表示されるダイアログの表示. */
    protected void showProgressDialog() {
        if (isForeground) {
            // The null check keeps a single dialog, so repeated calls before a dismiss do not
            // stack; it is not cancelable, so only dismissProgressDialog closes it.
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this);
                progressDialog
                        .setMessage(getString(R.string.progress_dialog_message));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /** 時間のかかる処理の際に表示されるダイアログの非表示化. */
    protected void dismissProgressDialog() {
        if (isForeground) {
            if (null != progressDialog) {
                progressDialog.dismiss();
                // Cleared so the next showProgressDialog builds a fresh dialog.
                progressDialog = null;
            }
        }
        // ダイアログの非表示を行ったかのフラグ
        isdiplayflag = true;
    }

}
