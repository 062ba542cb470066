/*
 * Hosts one StreamingPreferenceFragment whose root preference key is the userinfo extra of the
 * launching intent.
 */
package jp.co.ralretro.base.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.streaming.gamepad.StreamingPreferenceFragment;

/**
 * 入力専用モードの設定画面: StreamingPreferenceFragment with userinfo as its root key.
 */
public class StreamingModeInputOnlyPreferenceActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only on first creation. After a recreation the fragment manager restores the
		// existing fragment, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// PreferenceFragmentCompat reads this key as its root key. A missing extra stores
			// null.
			args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", getIntent().getStringExtra("userinfo"));
			StreamingPreferenceFragment fragment = new StreamingPreferenceFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
