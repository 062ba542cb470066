/*
 * Returning true consumes every long press, so the view's default long-press handling never runs.
 */
package jp.co.ralretro.base.activity;

import android.view.View;

class WebViewLongClickListener implements View.OnLongClickListener {

	WebViewLongClickListener(WebViewContainerActivity activity) {
		
	}
	
	// 長押しを無効化する
	@Override
	public boolean onLongClick(View v) {
		return true;
	}
	
}
