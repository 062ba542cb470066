/*
 * Screen for entering a numeric pairing code. The login button runs handleLogin, which validates
 * the input and starts a PairingCodeCheckThread while a progress dialog is shown. The result
 * returns through PairingResultTask, which either shows an error dialog or continues pairing.
 * Intent values and the pairing session live in static fields, so the thread and result task can
 * reach them. When PairPrefs reports a stored server, onCreate also asks whether to use it.
 */
package jp.ralrerio.pairing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.MessageDialogFragment;
import logging.AppLogger;
import app.pairing.PairingDialogBuilder;
import app.pairing.PairingManager;
import pair.PairPrefs;

// ペアリングコード入力用のアクティビティです。
public class pairingActivity extends FragmentActivity {

    pairingActivity self;

    private EditText inputField;

    /**
     * Static, so they hold the values from the last launch that carried extras and are shared with
     * PairingResultTask.
     */
    static boolean  purchase;
    static int      playtime;
    static String   userId;
    /**
     * Replaced on every onCreate; the check thread and result task use whichever session is
     * current.
     */
    static PairingManager pairingSession;

    // InputMethodManager
    InputMethodManager inputMethodManager;

    // プログレス・ダイアログです。
    private MessageDialogFragment progressDialog = null;

    public static final int defaultValue = 0;

    // login を処理します。
    static void handleLogin(pairingActivity activity) {

        AppLogger.log("LoginFlow onClickLoginButton()");

        // Checks run in a fixed order, with the network first, so the offline message appears even
        // when the input is also invalid.
        boolean isOnline = jp.ralrerio.util.NetworkUtil.isOnline();
        if (!isOnline) {
            activity.showErrorDialog(R.string.pairing_offline);
            return;
        }

        // テキスト入力値に不正な値がないかチェック
        String inputtedValue = activity.inputField.getText().toString();
        if (null == inputtedValue || inputtedValue.isEmpty()) {
            activity.showErrorDialog(R.string.pairing_empty);
            return;
        }
        // The pattern also accepts an empty string, which is why emptiness is checked before it.
        if (!inputtedValue.matches("^[0-9]*$")) {
            activity.showErrorDialog(R.string.pairing_bad_format);
            return;
        }
        // Exactly eight digits are required, e.g. "1234567" and "123456789" both get the format
        // error.
        if (8 != inputtedValue.length()) {
            AppLogger.log("入力値エラー:数値IDは8桁のみ許可");
            activity.showErrorDialog(R.string.pairing_bad_format);
            return;
        }

        // 認証処理 開始
        activity.showProgress();
        // Progress is shown before the thread starts, and showErrorDialog dismisses it when the
        // check fails.
        new PairingCodeCheckThread(activity, inputtedValue, activity).start();
    }

    //  アクティビティの生成
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing);
        // Initialize InputMethodManager
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputField = findViewById(R.id.pairing_code_input);
        inputMethodManager.showSoftInput(inputField, 0);

        // [ボタン]登録
        Button loginButton = findViewById(R.id.login_button);
        // Login uses listener type 0 and cancel type 1; the cancel button is optional in the
        // layout.
        loginButton.setOnClickListener(new ActivityClickListener(this, 0));

        Button cancelButton = findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new ActivityClickListener(this, 1));
        }

        TextView pairingLabel = findViewById(R.id.pairing_label);
        pairingLabel.setText(R.string.pairing_label_text);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, the static fields keep their earlier values.
        if (bundle != null){
            userId      = bundle.getString("userId");
            purchase    = bundle.getBoolean("purchase");
            playtime    = bundle.getInt("playtime");

            AppLogger.log("purchase " + purchase + " playtime " + playtime);
        }

        self = this;
        // Created before the stored-pairing question, so any later check finds a session.
        pairingSession = new PairingManager();

        // Any server value other than -1 shows a progress dialog, then a yes / cancel / quit
        // question answered through PairingDialogCallback type 0.
        if (PairPrefs.getInstance().getServer() != -1) {
            showProgress();
            PairingDialogBuilder builder = new PairingDialogBuilder();
            builder.setMessageId(R.string.pairing_stored_question);
            builder.setPositiveTextId(R.string.pairing_yes);
            builder.setNegativeTextId(R.string.pairing_stored_cancel);
            builder.setNeutralTextId(R.string.pairing_quit);
            builder.setListener(new PairingDialogCallback(this, 0));
            builder.build().show(getSupportFragmentManager(), "dialog");
            Log.d("PAIRING ", "Paring TASK START UP");
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets showProgress create a fresh dialog next time.
            progressDialog = null;
        }
    }

    // ダイアログ表示
    protected void showErrorDialog(final int messageId) {
        // Dismissing first keeps the progress dialog from staying on screen under the error.
        dismissProgress();

        // ダイアログ生成
        PairingDialogBuilder builder = new PairingDialogBuilder();
        builder.setMessageId(messageId);
        builder.setPositiveTextId(R.string.pairing_ok);

        // ダイアログ表示
        builder.build().show(getSupportFragmentManager(), "dialog");
    }

    // プログレス・ダイアログを表示します。
    public void showProgress() {
        // At most one progress dialog is shown at a time; a call while one is open does nothing.
        if (progressDialog == null) {
            progressDialog = MessageDialogFragment.newInstance(R.string.pairing_label_text);
            progressDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    // Back Key Prohibiting
    //  戻るボタンを禁止する
    @Override
    public void onBackPressed() {
    }

    // Resume
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
