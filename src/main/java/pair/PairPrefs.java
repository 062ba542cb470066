/*
 * Lazily created singleton over a SharedPreferences file storing a pairing access token and a
 * server number. The file name is AppInfo.getName() followed by ".PairPrefs", opened in mode 0
 * (MODE_PRIVATE). Unset values read as null for the token and -1 for the server. The setters write
 * with commit, which blocks until stored; clearAccessToken uses apply, which writes in the
 * background.
 */
package pair;

import config.AppInfo;

import android.content.SharedPreferences;

import jp.ralrerio.app.SharedApplication;

/**
 * Singleton-based for Pair Prefs
 *
 */


public class PairPrefs {

    private static PairPrefs instance = null;
    private static SharedPreferences prefs = null;

    private PairPrefs() {
    }

    public static PairPrefs getInstance() {
        // prefs is filled only here, so every getter depends on getInstance having been called
        // first.
        if (instance == null) {
            instance = new PairPrefs();
            String prefsName = AppInfo.getName() + "." + PairPrefs.class.getSimpleName();
            prefs = SharedApplication.getInstance().getSharedPreferences(prefsName, 0);
        }
        return instance;
    }

    public String getAccessToken(){
        return prefs.getString("pair_accesstoken", null);
    }

    public int getServer(){
        return prefs.getInt("pair_server", -1);
    }

    public void clearAccessToken(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pair_accesstoken");
        editor.apply();
    }

    public void setAccessToken(String accesstoken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pair_accesstoken", accesstoken);
        editor.commit();
    }

    public void setServer(int server) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pair_server", server);
        editor.commit();
    }
}
