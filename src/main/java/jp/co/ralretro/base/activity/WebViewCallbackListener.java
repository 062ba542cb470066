/*
 * Dialog callback for the web view container. Choosing an option and triggering an action both
 * ignore the tag and data and simply report the dialog as dismissed to the activity.
 */
package jp.co.ralretro.base.activity;

import android.os.Bundle;

import app.dialog.DialogCallback;

class WebViewCallbackListener implements DialogCallback {

	final WebViewContainerActivity activity;
    WebViewCallbackListener(WebViewContainerActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onChoiceSelected(String tag, Bundle passedData, int selectedChoice, boolean sendResultBack) {
    	WebViewContainerActivity.onDialogDismissed(this.activity);
    }
    
    @Override
    public void onAction(String tag, Bundle passedData) {
    	WebViewContainerActivity.onDialogDismissed(this.activity);
    }
}
