/*
 * Runs one pairing request and reports it to the UI thread. When online, it opens a
 * LaunchRequestThread on host with itself as listener and starts it. It then checks done every 100
 * ms, for at most 300 rounds, about 30 seconds. success then selects SessionStartRunnable state 0
 * or 1, and offline gives state 2. The launcher thread writes success, done and result, and the
 * two flags are volatile so this polling loop sees those writes.
 */
package jp.ralrerio.pairing;

import android.content.SharedPreferences;
import android.util.Log;

import jp.ralrerio.util.NetworkUtil;

import app.pairing.ChannelList;

class PairingThread extends Thread
{

    pairingActivity activity;
    SharedPreferences prefs = null;

    public ChannelList result;
    String host;
    String userInfo;
    boolean purchase;
    int playTime;

    public volatile boolean success;
    public volatile boolean done;
    LaunchRequestThread launcher;
    PairingThread self;

    PairingThread(pairingActivity activity, SharedPreferences prefs, String host, String userInfo, Boolean purchase, int playTime)
    {
        launcher = new LaunchRequestThread();
        this.activity = activity;
        this.result = null;
        this.host = host;
        this.userInfo = userInfo;
        this.purchase = purchase;
        this.playTime = playTime;
        this.prefs = prefs;
        this.self = this;

        Log.d("GAMESTART", "INIT");

    }

    @Override
    public void run()
    {
        SessionStartRunnable task;

        // When NetworkUtil.isOnline() is false no request is made and state 2 is posted.
        if (NetworkUtil.isOnline())
        {
            Log.d("GAMESTART", "RUN 1");
            launcher.open(this, host);

            launcher.start();

            // 最大30秒間、リクエストの完了を待つ
            for (int i = 0; i < 300; i++)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }

                if (done)
                {
                    break;
                }
            }

            Log.d("GAMESTART", "RUN 2");
            // If the 30 seconds pass without done, success still holds its default false, so a
            // timeout takes the failure path (state 1).
            if (success)
            {
                task = new SessionStartRunnable(this, 0);
            }
            else
            {
                task = new SessionStartRunnable(this, 1);
            }
        }
        else
        {
            task = new SessionStartRunnable(this, 2);
        }

        activity.runOnUiThread(task);
    }

}
