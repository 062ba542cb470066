/*
 * Runs on the UI thread with the outcome of a PairingThread. State 0 takes the first ServerInfo of
 * owner.result and saves its host, port, token and the access time to the thread's preferences. It
 * then starts StreamingModeActivity with those values as extras and finishes the pairing activity.
 * Other states dismiss progress, mark the thread done without success and show an error dialog:
 * the Wi-Fi message for state 1, the cluster-load message otherwise.
 */
package jp.ralrerio.pairing;

import android.content.Intent;
import android.content.SharedPreferences;

import app.pairing.ChannelList;
import app.pairing.ServerInfo;
import jp.co.ralretro.base.activity.StreamingModeActivity;
import logging.AppLogger;

class SessionStartRunnable extends PairingTaskBase
{
    public final int state;
    final PairingThread owner;

    public SessionStartRunnable(PairingThread pairing, int state)
    {
        super(pairing);

        this.state = state;
        // Every branch assigns the same owner; the state value matters only in run().
        switch (state)
        {
        case 0:
            owner = pairing;
            break;
        case 1:
            owner = pairing;
            break;
        case 2:
            owner = pairing;
            break;
        default:
            owner = pairing;
        }
    }

    @Override
    public void run()
    {
        switch (state)
        {
        case 0:
            pairingActivity activity = owner.activity;

            activity.dismissProgress();
            ChannelList result = owner.result;
            PairingThread thread = owner.self;

            // State 0 relies on owner.result holding at least one item, and only the first server
            // is used.
            ServerInfo info = (ServerInfo) result.getItems().get(0);
            AppLogger.log("succeedSessionStart");

            Intent streamIntent = new Intent();
            streamIntent.setClass(thread.activity, StreamingModeActivity.class);
            long startTime = System.currentTimeMillis();

            streamIntent.putExtra("hostname", info.getName());
            streamIntent.putExtra("port", info.getId());
            streamIntent.putExtra("securitytoken", info.getUrl());
            streamIntent.putExtra("starttime", startTime);
            // Every '=' in userInfo becomes "@061" before it is passed on; for example "a=b"
            // becomes "a@061b".
            streamIntent.putExtra("userinfo", thread.userInfo.replaceAll("=", "@061"));
            streamIntent.putExtra("purchase", thread.purchase);
            streamIntent.putExtra("playtime", thread.playTime);
            AppLogger.log("purchase " + thread.purchase + " playtime " + thread.playTime);

            String host = info.getName();
            int port = info.getId();
            String sectoken = info.getUrl();

            SharedPreferences.Editor editor = thread.prefs.edit();
            editor.putString("IPADDR", host);
            editor.putInt("PORTNUM", port);
            editor.putString("SECTOKEN", sectoken);
            editor.putLong("ACCESSTIME", System.currentTimeMillis());
            // apply() writes in the background, so the UI thread does not wait on storage before
            // the next activity starts.
            editor.apply();

            AppLogger.log("start client  " + info.getName() + ":" + info.getId());

            // setFlags replaces any existing flags. CLEAR_TOP closes the activities above
            // StreamingModeActivity if one is already in the task.
            streamIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            thread.activity.startActivity(streamIntent);
            thread.activity.finish();
            break;
        case 1:
            activity = owner.activity;
            activity.dismissProgress();
            thread = owner.self;
            thread.success = false;
            thread.done = true;
            thread.activity.showErrorDialog(R.string.connect_net_wifi_invalid);
            break;
        default:
            activity = owner.activity;
            activity.dismissProgress();
            thread = owner.self;
            thread.success = false;
            thread.done = true;
            thread.activity.showErrorDialog(R.string.over_cluster_load);

        }
    }
}
