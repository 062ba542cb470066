package jp.co.ralretro.base.activity;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * ストリーミング画面のルートレイアウト: video views at the bottom, overlay buttons and gamepad above.
 */
class StreamingLayout extends FrameLayout {
	StreamingLayout(StreamingModeActivity activity, Context context) {
		super(context);
	}
}
