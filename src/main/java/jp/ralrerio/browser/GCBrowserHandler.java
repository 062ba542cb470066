/*
 * Runs on the given looper and, for message code 1, makes the browser activity load its start
 * page; other codes are ignored.
 */
package jp.ralrerio.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class GCBrowserHandler extends Handler {
	final GCBrowserActivity mActivity;
	
	GCBrowserHandler(GCBrowserActivity activity, Looper looper) {
	    super(looper);
	    mActivity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
		    case 1:
		        mActivity.loadStartPage();
		        break;
	    }
	}
}
