/*
 * Builds the browser settings list from an XML resource, taking the user information string that
 * arrives as the preference root key. It stores that string in a static field that
 * PreferenceClickListener reads later. It keeps a highlighted campaign item only inside a fixed
 * time window, fills in the build version and a formatted user ID, and attaches a
 * PreferenceClickListener with type codes 0 to 3 to the link items.
 */
package jp.ralrerio.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Calendar;

import app.version.VersionInfo;

public class BrowserPreferenceFragment extends PreferenceFragmentCompat {
    static String userInfo;
    public static final int DEFAULT_FLAG = 0;


    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        // Without a root key the screen stays empty and the static userInfo keeps its earlier
        // value.
        if ( rootKey == null ) { return; }

        // PreferenceFragmentに登録したxmlをセット
        addPreferencesFromResource(R.xml.browser_preferences);

        // Shared with PreferenceClickListener, which builds the contact page address from this
        // static value at click time.
        userInfo = rootKey;

        // キャンペーン関連
        PreferenceCategory category = findPreference("browser_preference_category");
        Preference campainPref = findPreference("browser_preference_campain");
        SpannableString str =new SpannableString("★☆キャンペーンの応募はこちら☆★");
        // 文字色変更
        str.setSpan(new ForegroundColorSpan(Color.argb(0xFF, 0xFF, 0xFF, 0x00)),0, str.length(),0);
        campainPref.setTitle(str);

        // 現在の日付を取得
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.getTime();

        Calendar calendarStart = Calendar.getInstance();
        // Calendar.set takes a zero-based month and leaves the millisecond field at the current
        // time's value, so both bounds carry the current milliseconds.
        calendarStart.set(2017,3,16,11,0,0);

        Calendar calendarGoal = Calendar.getInstance();
        calendarGoal.set(2017,4,7,0,0,0);

        // 比較
        int diffBeforGoal = calendarNow.compareTo(calendarGoal);
        int diffAfterStart= calendarNow.compareTo(calendarStart);

        // compareTo is negative when now is before the goal and positive when now is after the
        // start. The item therefore stays only strictly between the two bounds and is removed at
        // either exact instant.
        if ( diffBeforGoal < 0 && diffAfterStart > 0 ) {
            // キャンペーン期間中は項目を残す
        }
        else {
            category.removePreference(campainPref);
        }

        String gpayload = null;
        String gitemType = null;
        String googleOrderID = null;
        long packageName = 0;
        int purchaseState = 0;
        String googleToken = null;
        String originalJson = null;
        String gsignature = null;
        SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
        gpayload = sp.getString("PAYLOAD", null);
        gitemType = sp.getString("ITEMTYPE", null);
        googleOrderID = sp.getString("ORDERID", null);
        packageName = sp.getLong("PACKAGENAME", 0);
        purchaseState = sp.getInt("PURCHASESTATE", 0);
        googleToken = sp.getString("TOKEN", null);
        originalJson = sp.getString("ORIGINAL", null);
        gsignature = sp.getString("SIGNATURE", null);

        String strPkgName = Long.toString(packageName);
        String strpPurtStat = Integer.toString(purchaseState);


        //　バージョン表示
        Preference prefVersion = findPreference("streaming_preference_version");
        // The summary shows the current build's version string as formatted by VersionInfo.
        String buildVer = VersionInfo.format(VersionInfo.current());
        prefVersion.setSummary(buildVer);

        //　ユーザID
        String userId = "";
        if ( userInfo != null ) {
            // This expects at least 12 characters and splits the first twelve into groups of four,
            // joined by one hyphen and then two. For example "abcd1234wxyz" becomes
            // "abcd-1234--wxyz", and any characters after the twelfth are dropped.
            userId = userInfo.substring(0,4) + "-" + userInfo.substring(4,8) + "--" + userInfo.substring(8,12);

        }
        Preference prefUserId= findPreference("streaming_preference_user_information");
        prefUserId.setSummary(userId);

        // FAQ
        Preference faqPref = findPreference("streaming_preference_faq");
        if(faqPref != null)
        {
            // Each link item gets its own listener, whose type code picks the page it opens; the
            // FAQ, license and info listeners are attached only when those items exist in the
            // loaded XML.
            faqPref.setOnPreferenceClickListener(new PreferenceClickListener(this,0));
        }

        // お問い合わせ
        Preference contactPref = findPreference("streaming_preference_link_inquiry");
        contactPref.setOnPreferenceClickListener(new PreferenceClickListener(this,1));

        // オープンソースライセンス
        Preference licensePref = findPreference("streaming_preference_link_license");
        if(licensePref != null)
        {
            licensePref.setOnPreferenceClickListener(new PreferenceClickListener(this,2));
        }

        // アプリ情報
        Preference versionPref= findPreference("streaming_preference_info");
        if(versionPref != null)
        {
            versionPref.setOnPreferenceClickListener(new PreferenceClickListener(this,3));
        }

    }

}
