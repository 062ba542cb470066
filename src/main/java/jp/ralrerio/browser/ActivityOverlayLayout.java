/*
 * A FrameLayout built on the application context instead of the context passed in, whose layout
 * pass only hands off to FrameLayout's own child placement.
 */
package jp.ralrerio.browser;

import android.content.Context;
import android.widget.FrameLayout;

class ActivityOverlayLayout extends FrameLayout
{
    /**
     * コンストラクタ
     * @param activity アクティビティ
     * @param context コンテキスト
     */
    public ActivityOverlayLayout(GCBrowserActivity activity, Context context)
    {
        super(context.getApplicationContext());
    }

    /**
     * レイアウトのchildViewを配置処理
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

    }
}
