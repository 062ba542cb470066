package jp.co.ralretro.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Timer;

/**
 * Shown after a session ended before its first frame; returns to StreamingModeActivity, which
 * starts the next session, after a short wait.
 */
public class StreamingWaitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.streaming_wait_message);
		setContentView(text);
		new Timer("StreamingWaitTimer", true).schedule(new StreamingTimeoutTask(this), 3000);
	}
}
