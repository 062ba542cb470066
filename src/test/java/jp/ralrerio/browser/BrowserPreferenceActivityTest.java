/*
 * Robolectric tests that follow the browser settings screen into its FAQ web view. The shared
 * helper starts the settings activity with a userinfo extra, checks the version and user
 * summaries, clicks the FAQ entry and returns the intent that click started. Each test then builds
 * the web view activity from that intent. One test checks the page load and the title bar's back
 * button; the other removes the active network first and expects the network error dialog.
 */
package jp.ralrerio.browser;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.version.VersionInfo;
import jp.co.ralretro.base.activity.WebViewContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserPreferenceActivityTest {
    private Intent webViewFromSettings() {
        // The twelve-character userinfo "0123456789AB" is expected back in the summary as
        // "0123-4567--89AB": groups of four, with a double hyphen before the last group.
        Intent intent = new Intent().setClassName("jp.ralrerio.app", BrowserPreferenceActivity.class.getName())
                .putExtra("userinfo", "0123456789AB");
        // setup() runs create, start and resume, so the preference fragment exists before it is
        // looked up by id.
        BrowserPreferenceActivity settings = Robolectric.buildActivity(BrowserPreferenceActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.browser_preference_content_fragment);
        assertEquals(VersionInfo.format("1.0.0"), fragment.findPreference("streaming_preference_version").getSummary().toString());
        assertEquals("0123-4567--89AB", fragment.findPreference("streaming_preference_user_information").getSummary().toString());
        fragment.findPreference("streaming_preference_faq").performClick();
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so each caller
        // gets a fresh one; it is null if the click started nothing.
        return Shadows.shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsLinkOpensTheWebViewWhoseBackReturnsToSettings() {
        Intent opened = webViewFromSettings();
        assertEquals(WebViewContainerActivity.class.getName(), opened.getComponent().getClassName());
        WebViewContainerActivity page = Robolectric.buildActivity(WebViewContainerActivity.class, opened).setup().get();
        // The URL the page loaded must equal the intent_key_open_url extra that the settings
        // screen put into the intent.
        assertEquals(opened.getStringExtra("intent_key_open_url"),
                Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        ((Button) page.findViewById(R.id.title_bar_left_button)).performClick();
        assertEquals(BrowserPreferenceActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineWebViewShowsItsErrorDialog() {
        Intent opened = webViewFromSettings();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection; this must
        // come before the page is built so the check during setup sees it.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        WebViewContainerActivity page = Robolectric.buildActivity(WebViewContainerActivity.class, opened).setup().get();
        // Idling the main looper runs posted tasks, so a dialog shown from one exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.web_view_network_error_dialog_message), Shadows.shadowOf(dialog).getMessage().toString());
    }
}
