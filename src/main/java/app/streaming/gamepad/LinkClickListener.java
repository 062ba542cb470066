/*
 * Opens a fixed page in WebViewContainerActivity when a link entry on the input-only settings
 * screen is clicked. Type 0 opens the FAQ, 1 the inquiry form with the stored user ID, and any
 * other type the license page. Unlike GamepadPreferenceListener, its types start at 0 and it
 * passes 4 as the back-activity extra.
 */
package app.streaming.gamepad;

import android.content.Intent;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;
import jp.co.ralretro.base.activity.WebViewContainerActivity;

class LinkClickListener implements OnPreferenceClickListener {

    public final int type;
    final StreamingPreferenceFragment fragment;

    /**
     * LinkClickListener のコンストラクタ
     *
     * @param fragment 設定フラグメント
     * @param type     リンクの種類
     */
    public LinkClickListener(final StreamingPreferenceFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final String url;
        switch (type) {
            case 0:
                // 互換性やご質問
                url = "https://www.cloudgame.example/app/title/faq2.html";
                break;
            case 1:
                // お問い合わせ
                url = "https://www2.cloudgame.example/game/user/input?ref=singleApp&notes=" + StreamingPreferenceFragment.userId
                        + "&title=ExampleTitle";
                // The user ID is the static value set in StreamingPreferenceFragment.onCreatePreferences, so it
                // reflects the last such fragment shown.
                break;
            default:
                // ライセンス
                url = "https://www2.cloudgame.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php";
                break;
        }
        // The intent uses the application context of the fragment's activity, so the fragment must
        // still be attached when the click arrives.
        final Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
        intent.putExtra("intent_key_open_url", url);
        intent.putExtra("intent_key_back_activity", 4);
        fragment.startActivity(intent);
        // Returning true reports the click as handled.
        return true;
    }
}
