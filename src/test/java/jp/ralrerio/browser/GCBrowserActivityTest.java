/*
 * Robolectric tests for the launcher activity that hosts the game service's web pages. Each test
 * gets a fresh GameServerStandIn on loopback and the activity started from a launcher intent, and
 * tearDown closes the server. The navigate helper passes a URL to the web view's client as a
 * user-initiated main-frame GET, then polls with short sleeps and looper idles until another
 * screen is started or a dialog appears, so that background work has time to finish. The tests
 * cover the start page, a game start that launches streaming, a refused start, and the back key.
 */
package jp.ralrerio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.config.ServiceUrls;
import gameserver.GameServerStandIn;
import jp.co.ralretro.base.activity.StreamingModeActivity;

@RunWith(RobolectricTestRunner.class)
public class GCBrowserActivityTest {
    /**
     * A new server is made for each test, and tearDown closes it so its HTTP server and game
     * socket stop between tests.
     */
    private GameServerStandIn server;
    private GCBrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new GameServerStandIn();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("jp.ralrerio.app", GCBrowserActivity.class.getName());
        activity = Robolectric.buildActivity(GCBrowserActivity.class, launcher).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * The client must return true from shouldOverrideUrlLoading, meaning the activity handles the
     * URL itself instead of letting the web view load it. The wait is up to 100 rounds of 50 ms,
     * about five seconds, and stops early once a screen start is pending or any dialog exists.
     */
    private void navigate(String url) throws Exception {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            // No request headers are given; the anonymous request only describes a main-frame GET
            // with a gesture and no redirect.
            public Map<String, String> getRequestHeaders() { return null; }
        };
        assertTrue(Shadows.shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, request));
        // peekNextStartedActivity leaves the intent queued, so the test can still take it
        // afterwards with getNextStartedActivity.
        for (int i = 0; i < 100 && Shadows.shadowOf(activity).peekNextStartedActivity() == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void launcherLoadsTheStartPage() throws Exception {
        // Up to 40 rounds of 50 ms, about two seconds, for the start page to be requested.
        for (int i = 0; i < 40 && Shadows.shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(ServiceUrls.tvGuideUrl, Shadows.shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void startGameUrlStartsStreamingWithTheSession() throws Exception {
        // The query carries userinfo, playtime=30 and purchase=1, which must come back as extras
        // of the streaming intent: playtime as the int 30 and purchase as true.
        navigate(server.baseUrl() + ServiceUrls.startGamePath + "?userinfo=0123456789AB&playtime=30&purchase=1");
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingModeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("127.0.0.1", started.getStringExtra("hostname"));
        assertEquals(server.gamePort(), started.getIntExtra("port", 0));
        assertTrue(started.getStringExtra("securitytoken").startsWith("GAME-"));
        assertEquals("0123456789AB", started.getStringExtra("userinfo"));
        // The URL carries no system type, so the activity must supply "0x101" itself.
        assertEquals("0x101", started.getStringExtra("systemtype"));
        assertTrue(started.getBooleanExtra("purchase", false));
        assertEquals(30, started.getIntExtra("playtime", 0));
    }

    @Test
    public void refusedStartGameShowsTheErrorForItsCode() throws Exception {
        // With no userinfo the server answers returncode 2, and the activity must show
        // connect_fail with the alt_check1 message and start no screen.
        navigate(server.baseUrl() + ServiceUrls.startGamePath + "?playtime=30");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.connect_fail), Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.alt_check1), Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyAsksToQuit() {
        // A single ACTION_DOWN of the back key is enough, and the dialog must already be showing
        // without idling the looper.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.quit_message), Shadows.shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
    }
}
