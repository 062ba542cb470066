/*
 * Shows the gamepad settings for the userinfo and gamepadmode extras in a single
 * GamepadPreferenceFragment.
 */
package jp.co.ralretro.base.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.streaming.gamepad.GamepadPreferenceFragment;

/**
 * ストリーミング設定画面: GamepadPreferenceFragment with userinfo as its root key.
 */
public class StreamingModePreferenceActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when restoring, since the fragment manager brings back the fragment it already
		// holds.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			String userInfo = extras == null ? null : extras.getString("userinfo");
			// With no extras, or without the gamepadmode key, mode is 0. With no extras, userInfo
			// is null.
			int mode = extras == null ? 0 : extras.getInt("gamepadmode");
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new GamepadPreferenceFragment().newInstance(userInfo, mode))
					.commit();
		}
	}
}
