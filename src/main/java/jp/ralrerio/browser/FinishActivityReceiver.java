/*
 * A broadcast receiver that holds one GCBrowserActivity and finishes it on any broadcast it
 * receives, ignoring the intent; which broadcasts arrive depends on where it is registered.
 */
package jp.ralrerio.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishActivityReceiver extends BroadcastReceiver
{
    /**
     * コンストラクタ
     * @param activity アクティビティ
     */
    FinishActivityReceiver(GCBrowserActivity activity)
    {
        super();
        activity_ = activity;
    }

    /**
     * ブロードキャストレシーバーからの通知を受けてActivity終了
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity_.finish();
    }
    /** アクティビティ */
    final GCBrowserActivity activity_;
}
