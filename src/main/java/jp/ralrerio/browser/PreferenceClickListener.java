/*
 * Opens a web page in WebViewContainerActivity when a settings item is clicked, choosing the page
 * by the type code given at construction. Every branch puts the page address under
 * "intent_key_open_url" and the value 2 under "intent_key_back_activity". It then starts the
 * activity from the owning fragment and reports the click as handled.
 */
package jp.ralrerio.browser;

import android.content.Intent;

import androidx.preference.Preference;

import java.util.Objects;

import jp.co.ralretro.base.activity.WebViewContainerActivity;
import androidx.preference.Preference.OnPreferenceClickListener;

class PreferenceClickListener implements OnPreferenceClickListener {

    private static final int FAQ = 0;                   // FAQ
    private static final int CONTACT = 1;               // お問い合わせ
    private static final int OPEN_SOURCE_LICENSE = 2;   // オープンソースライセンス
    private static final int APPLICATION_INFO = 3;      // アプリバージョン
	



	final BrowserPreferenceFragment mFragment;
	public final int mType;
	
	public PreferenceClickListener(BrowserPreferenceFragment fragment, int type) {
		// All branches assign the same fragment, so the type code matters only through mType, and
		// values outside 0 to 3 are accepted.
		switch (type) {
			case FAQ:
				mFragment = fragment;
				break;
			case CONTACT:
				mFragment = fragment;
				break;
			case OPEN_SOURCE_LICENSE:
				mFragment = fragment;
				break;
			case APPLICATION_INFO:
				mFragment = fragment;
				break;
			default:
				mFragment = fragment;
				break;
		}

        mType = type;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
        String url;
        Intent intent;
		// Type 1 is the only page whose address depends on state. It appends the static
		// BrowserPreferenceFragment.userInfo, read at click time, and string concatenation renders
		// that value as "null" when it is unset.
		switch(mType) {
			case CONTACT:{
                // お問い合わせ
                url = "https://www2.game-stream.example/game/user/input?ref=singleApp&notes="+ BrowserPreferenceFragment.userInfo + "&title=SampleTitle";
                // This throws NullPointerException right away if the listener was built without a
                // fragment.
                Objects.requireNonNull(mFragment);
                intent = new Intent( mFragment.getActivity().getApplicationContext(), WebViewContainerActivity.class );
                intent.putExtra("intent_key_open_url", url);
                // 戻るボタン配置
                intent.putExtra("intent_key_back_activity", 2);
                mFragment.startActivity( intent );
                return true;
			}
			case FAQ: {
                // FAQ
                Objects.requireNonNull(mFragment);
                intent = new Intent( mFragment.getActivity().getApplicationContext(), WebViewContainerActivity.class );
                intent.putExtra("intent_key_open_url", "https://www.game-stream.example/app/title/faq2.html");
                // 戻るボタン配置
                intent.putExtra("intent_key_back_activity", 2);
                mFragment.startActivity(intent);
                return true;
			}
			case OPEN_SOURCE_LICENSE: {
                // オープンソースライセンス
                Objects.requireNonNull(mFragment);
                intent = new Intent( mFragment.getActivity().getApplicationContext(), WebViewContainerActivity.class );
                intent.putExtra("intent_key_open_url", "https://www2.game-stream.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php");
                // 戻るボタン配置
                intent.putExtra("intent_key_back_activity", 2);
                mFragment.startActivity(intent);
                return true;

			}
			// Unknown type codes fall through to the application info page, so every click opens
			// some page.
			case APPLICATION_INFO:
			default: {
                // アプリ情報
                Objects.requireNonNull(mFragment);
                intent = new Intent(mFragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
                intent.putExtra("intent_key_open_url", "https://www.game-stream.example/app/title/info/index.html");
                // 戻るボタン配置
                intent.putExtra("intent_key_back_activity", 2);
                mFragment.startActivity(intent);
                return true;
			}
		}
	}

}
