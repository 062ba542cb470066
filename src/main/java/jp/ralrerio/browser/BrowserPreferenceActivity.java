/*
 * Shows the browser settings screen. On creation it stores the "userinfo" extra in a static field
 * and hands it to BrowserPreferenceFragment as the preference root key. The back key and the
 * on-screen back button both start GCBrowserActivity and then finish this activity, instead of
 * using the default back behaviour.
 */
package jp.ralrerio.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * ブラウザアクティビティ
 *
 */
public class BrowserPreferenceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity instance: a later launch with no extras reuses the
     * previous value, while extras that lack the key set it to null.
     */
    private static String userInfo;


    /* (非 Javadoc)
     *
     * キーイベントを受け取るか判断し、受け取った場合には渡す
     *
     * @param	KeyEvent	キーイベント
     * @return	boolean	キーイベントを既知とするか否か
     *
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 戻るキーを消す
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down events are acted on. For the back key, returning true consumes the
            // event so the default back handling in super never runs; other keys fall through to
            // super.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Intent editPref = new Intent(getApplicationContext(), GCBrowserActivity.class);
                    editPref.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    startActivity(editPref);
                    // 終了
                    finish();
                    return true;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onClick(View view) {
        // This is the same back route as the back key in dispatchKeyEvent; clicks on other views
        // do nothing here.
        switch (view.getId()) {
            // 戻るボタン
            case R.id.browser_set_back_btn:
                Intent editPref = new Intent(getApplicationContext(), GCBrowserActivity.class);
                editPref.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                startActivity(editPref);
                // 終了
                finish();
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // キャンペーンユーザID取得
            userInfo = extras.getString("userinfo");
        }
        // The layout and the fragment are set up only when there is no saved state, which leaves
        // restoring the fragment to the fragment manager.
        if ( savedInstanceState == null ) {
            // このレイアウトを適用する
            this.setContentView( R.layout.activity_browser_preference );

            // BrowserPreferenceFragmentを追加する
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new BrowserPreferenceFragment();
            // ユーザ情報をルートキーとして渡す
            Bundle args = new Bundle();
            // PreferenceFragmentCompat reads its root key from this argument, so userInfo arrives
            // as rootKey in onCreatePreferences; a null userInfo makes that method return early.
            args.putString( "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", userInfo );
            fragment.setArguments( args );
            transaction.replace( R.id.browser_preference_content_fragment, fragment );
            transaction.commit();
        }


        Button backBtn = findViewById(R.id.browser_set_back_btn);
        // タイトル
        backBtn.setText(R.string.browser_nav_back_label);
        // 背景色
        backBtn.setBackgroundResource(R.drawable.branch_bg);
        backBtn.setOnClickListener(this);

        // 常時点灯
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // ポーズからの復帰時に呼び出される
        super.onResume();
    }

    @Override
    protected void onPause() {
        // ポーズ時に呼び出される
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // ホームボタンでのバックグラウンド移行時に呼び出される
        super.onUserLeaveHint();
    }
}
