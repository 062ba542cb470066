/*
 * Handles events from the gamepad settings screen. A change of the show-gamepad checkbox
 * re-applies the dependent checkbox layouts. A click on a link entry opens a fixed page in
 * WebViewContainerActivity, chosen by type: 1 for the FAQ, 2 for the inquiry form carrying the
 * stored user ID, and anything else for the license page.
 */
package app.streaming.gamepad;

import android.content.Intent;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.Preference.OnPreferenceClickListener;
import jp.co.ralretro.base.activity.WebViewContainerActivity;

/**
 * プリファレンス変更時に対応した処理を行うクラスです。
 */
class GamepadPreferenceListener implements OnPreferenceChangeListener, OnPreferenceClickListener {

    public final int type;
    final GamepadPreferenceFragment fragment;

    /**
     * GamepadPreferenceListener のコンストラクタ
     * @param fragment 設定フラグメント
     * @param type     処理の種類
     */
    public GamepadPreferenceListener(final GamepadPreferenceFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {

        // ゲームパッド表示切り替えに合わせて更新
        final Boolean checkedValue = (Boolean)newValue;
        fragment.updateVibrationPrefs(checkedValue.booleanValue());
        return true;

    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final String url;
        switch (type) {
            case 1:
                // 互換性やご質問
                url = "https://www.cloudgame.example/app/title/faq2.html";
                break;
            case 2:
                // お問い合わせ
                url = "https://www2.cloudgame.example/game/user/input?" + "ref=singleApp&notes=" + GamepadPreferenceFragment.userId
                        + "&title=" + "ExampleTitle";
                break;
            default:
                // ライセンス
                url = "https://www2.cloudgame.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php";
                break;
        }
        final Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
        intent.putExtra("intent_key_open_url", url);
        // This screen passes 3 as the back-activity extra, where LinkClickListener passes 4.
        intent.putExtra("intent_key_back_activity", 3);
        fragment.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
