/*
 * Settings screen for streaming with an on-screen gamepad. It inflates the preference XML, shows
 * the version and a formatted user ID, and wires the show-gamepad checkbox and link entries to
 * GamepadPreferenceListener. It also switches the layouts of dependent checkboxes to match whether
 * the gamepad is shown. The user ID arrives as the root key and the mode in a static field, both
 * set through newInstance. The root key is kept in the static userId, which the listener reads
 * when building the inquiry link.
 */
package app.streaming.gamepad;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.version.VersionInfo;

/**
 * 設定画面を行うためのフラグメントクラスです。
 */
public class GamepadPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Static, so it holds the root key of the most recently created screen and is read by
     * GamepadPreferenceListener.
     */
    static String userId;
    public static final int defaultMode = 0;
    /**
     * Static and set only by newInstance; mode 1 locks the gamepad-mode checkbox on.
     */
    private static int gamepadMode = 0;

    /**
     * ゲームパッド有効無効の場合の制御
     *
     * @param enable ゲームパッド表示の有無
     */
    final void updateVibrationPrefs(final boolean enable) {

        // Only the layout resource of each listed checkbox that exists is changed; the checked
        // state is untouched. Runs once at creation with the stored value, and again from the
        // listener on each change of the show checkbox.
        final String[] keys = new String[]{
            "streaming_vibration_checkbox_key",
            "streaming_gamepad_fadeout_checkbox_key",
        };

        final String[] newkeys = new String[]{
            "streaming_vibration_checkbox_key",
            "streaming_gamepad_fadeout_checkbox_key",
        };

        Log.d("PAD ", "03 gamepadmode " + gamepadMode);
        if (gamepadMode == 0) {
            for (final String key : keys) {
                final CheckBoxPreference cbp = findPreference(key);
                if (cbp != null) {
                    if (enable) {
                        cbp.setLayoutResource(R.layout.preference_checkbox_enabled);
                    } else {
                        cbp.setLayoutResource(R.layout.preference_checkbox_disabled);
                    }
                }
            }
        } else {
            for (final String key : newkeys) {
                final CheckBoxPreference cbp = findPreference(key);
                if (cbp != null) {
                    if (enable) {
                        cbp.setLayoutResource(R.layout.preference_checkbox_enabled);
                    } else {
                        cbp.setLayoutResource(R.layout.preference_checkbox_disabled);
                    }
                }
            }
        }
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {

        // Without a root key nothing is inflated and userId keeps its previous value.
        if (rootKey == null) {
            return;
        }

        // ストリーミング画面設定画面

        addPreferencesFromResource(R.xml.gamepad_preferences);
        userId = rootKey;

        // ゲームパッドモード 有効無効設定
        CheckBoxPreference cbp = findPreference("streaming_gamepad_mode_checkbox_key");
        if (cbp != null) {
            // In mode 1 the checkbox shows as checked and the user cannot change it.
            if (gamepadMode == 1) {
                cbp.setEnabled(false);
                cbp.setChecked(true);
            }
        }

        // ゲームパッド有無による画面の切り替え対応
        cbp = findPreference("streaming_gamepad_show_checkbox_key");
        // This preference, and the version, user and inquiry entries below, must exist in the XML,
        // since those lookups are not null-checked. Type 0 is used only for change events.
        cbp.setOnPreferenceChangeListener(new GamepadPreferenceListener(this, 0));

        // ゲームパッド表示設定
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Defaults to true when the key has never been saved, so the dependent checkboxes start
        // with the enabled layout.
        final boolean enableGamePad = sharedPreferences.getBoolean("streaming_gamepad_show_checkbox_key", true);
        updateVibrationPrefs(enableGamePad);

        // バージョン
        Preference p = findPreference("streaming_preference_version");
        String fileVersion = VersionInfo.format(VersionInfo.current());
        p.setSummary(fileVersion);

        // ユーザID
        p = findPreference("streaming_preference_user_information");
        // ユーザID表示文字列を加工 WWWW-XXXX--YYYY
        final String userId = GamepadPreferenceFragment.userId.substring(0, 4) + "-" + GamepadPreferenceFragment.userId.substring(4, 8) + "--" + GamepadPreferenceFragment.userId.substring(8, 12);
        // Built from the first 12 characters only, e.g. "ABCD1234EFGH" becomes "ABCD-1234--EFGH".
        // A root key shorter than 12 characters makes substring throw.
        p.setSummary(userId);

        // 互換性やご質問
        p = findPreference("streaming_preference_faq");
        if (p != null) {
            // The FAQ and license entries are optional; the inquiry entry is required.
            p.setOnPreferenceClickListener(new GamepadPreferenceListener(this, 1));
        }

        // お問い合わせ
        p = findPreference("streaming_preference_link_inquiry");
        p.setOnPreferenceClickListener(new GamepadPreferenceListener(this, 2));

        // ライセンス
        p = findPreference("streaming_preference_link_license");
        if (p != null) {
            p.setOnPreferenceClickListener(new GamepadPreferenceListener(this, 3));
        }
    }

    /**
     * Stores mode in the static gamepadMode; rootKey is passed under the PreferenceFragmentCompat
     * root key and arrives in onCreatePreferences as rootKey.
     */
    public GamepadPreferenceFragment newInstance(final String rootKey, final int mode) {
        // gamepadMode is static, so this call changes the mode seen by every instance at its next
        // onCreatePreferences.
        final GamepadPreferenceFragment fragment = new GamepadPreferenceFragment();
        gamepadMode = mode;
        Log.d("PAD ", "02 gamepadmode " + gamepadMode);
        final Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
        fragment.setArguments(args);
        return fragment;
    }
}
