/*
 * Settings screen without gamepad controls. It inflates the input-only preference XML, stores the
 * root key as the static user ID, and shows the version and a formatted user ID. It wires the FAQ,
 * inquiry and license entries to LinkClickListener types 0, 1 and 2.
 */
package app.streaming.gamepad;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.version.VersionInfo;

/**
 * 設定画面を行うためのフラグメントクラスです。
 */
public class StreamingPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Static, so LinkClickListener reads whichever root key the last created screen received.
     */
    static String userId;

    public static final int defaultMode = 0;

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {

        // A null root key leaves the screen empty and userId unchanged.
        if (rootKey == null) {
            return;
        }

        // ストリーミング画面設定設定ファイル
        addPreferencesFromResource(R.xml.input_only_preferences);
        userId = rootKey;

        // バージョン
        Preference p = findPreference("streaming_preference_version");
        String fileVersion = VersionInfo.format(VersionInfo.current());
        p.setSummary(fileVersion);

        // ユーザID
        p = findPreference("streaming_preference_user_information");
        // ユーザID表示文字列を加工 WWWW-XXXX--YYYY
        final String userId = StreamingPreferenceFragment.userId.substring(0, 4) + "-" + StreamingPreferenceFragment.userId.substring(4, 8) + "--" + StreamingPreferenceFragment.userId.substring(8, 12);
        // Formatted the same way as on the gamepad screen, e.g. "ABCD1234EFGH" shows as
        // "ABCD-1234--EFGH". The root key must have at least 12 characters or substring throws.
        p.setSummary(userId);

        // 互換性やご質問
        p = findPreference("streaming_preference_faq");
        if (p != null) {
            p.setOnPreferenceClickListener(new LinkClickListener(this, 0));
        }

        // お問い合わせ
        p = findPreference("streaming_preference_link_inquiry");
        // The inquiry entry must exist, since it is not null-checked, unlike the FAQ and license
        // entries.
        p.setOnPreferenceClickListener(new LinkClickListener(this, 1));

        // ライセンス
        p = findPreference("streaming_preference_link_license");
        if (p != null) {
            p.setOnPreferenceClickListener(new LinkClickListener(this, 2));
        }
    }
}
