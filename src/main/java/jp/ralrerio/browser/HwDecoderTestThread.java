/*
 * Runs on its own thread to decide whether streaming should use a hardware decoder. It polls every
 * 100 ms until activity_.adBanner is null or reports ready, and only then calls the decoder check.
 * A positive check stores true under the preference key, so later runs find it. A negative check
 * still honours a stored true. In this file useHwDecoder is only ever set to true, and the stored
 * key is never set back to false.
 */
package jp.ralrerio.browser;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/**
 * Background check that decides whether activity_.useHwDecoder is set. It uses
 * GCGamePad.checkHwDecoder() and the stored "streaming_hwdecode_key" flag.
 */
public class HwDecoderTestThread extends Thread
{
    /**
     * コンストラクタ
     * @param activity　アクティビティ
     * @param thisActivity このアクティビティ
     */
    public HwDecoderTestThread(GCBrowserActivity activity, GCBrowserActivity thisActivity)
    {
        super();
        activity_ = activity;	//親アクティビティ
        browser_ = thisActivity; //このアクティビティ
        setName("HWDecoderTestThread");
    }

    /**
     * ハードウェアデコーダが利用できるか確認するスレッド
     *
     */
    @Override
    public void run()
    {
        //初期化待ち
        while(activity_.adBanner != null) {
            // The loop condition re-reads adBanner on each round, so a banner that is null, or
            // becomes null, ends the wait without readiness.
            if( activity_.adBanner.isReady() == true ) {
                break;
            }
            try {
                Thread.sleep( 100 );
            }
            catch( InterruptedException e ) {
                // An interrupt is only printed, and the loop keeps polling, so interrupting this
                // thread does not end the wait.
                e.printStackTrace();
            }
        }

        //HWデコーダチェックのようの処理
        if (GCGamePad.checkHwDecoder())
        {
            //使う場合はフラグを保存しておく
            Log.d( "Browser", "****************use hw decoder*******************" );
            // Preferences are read through browser_, while the decision is written to activity_;
            // the two constructor arguments may be different activities.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( browser_.getApplicationContext() );
            if( prefs != null )
            {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean( "streaming_hwdecode_key", true ).commit();
                prefs.getBoolean( "streaming_hwdecode_key", false );
            }


            //ハードウェアデコーダを使用する
            activity_.useHwDecoder = true;
        }else{
            //ハードウェアでのデコードが出来ない端末だが、ハードウェアデコーダの利用を強制されているか確認
            boolean prefer = PreferenceManager.getDefaultSharedPreferences(browser_.getApplicationContext()).getBoolean("streaming_hwdecode_key", false);
            // True only if this key was stored earlier, for example by a previous positive check;
            // the default false keeps software decoding.
            if (prefer) {
                Log.d("Browser", "****************use hw decoder force*******************");
                //ハードウェアデコーダを使用する
                activity_.useHwDecoder = true;
            }else {
                Log.d("Browser", "****************use sw decoder*******************");
            }
        }
    }
    /** 親アクティビティ */
    final GCBrowserActivity activity_;
    /** このアクティビティ */
    GCBrowserActivity browser_;
}
