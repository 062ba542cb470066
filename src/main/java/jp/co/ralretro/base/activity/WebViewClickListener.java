/*
 * Click listener that sends every click to the container activity's static return handler, passing
 * its own activity.
 */
package jp.co.ralretro.base.activity;

import android.view.View;

class WebViewClickListener implements View.OnClickListener {
	final WebViewContainerActivity activity;
	WebViewClickListener(WebViewContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		WebViewContainerActivity.onReturnClick(this.activity);
	}
	
}
