/*
 * Start screen that shows the service's guide page in a WebView and turns a navigation to the
 * start-game path into a streaming session. StartPageClient intercepts that URL, shows the wait
 * state and starts a ServerConnectThread. requestSession, a blocking network call, parses the
 * server's XML reply into the session fields, which startStreaming copies into the
 * StreamingModeActivity intent. onCreate also registers a broadcast receiver that onDestroy
 * removes, starts the hardware decoder test once per process and schedules a PostToUiTimerTask.
 */
package jp.ralrerio.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Xml;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;

import activity.BaseActivity;
import ads.AdBanner;
import app.config.ServiceUrls;
import jp.co.ralretro.base.activity.StreamingModeActivity;
import logging.AppLogger;

/**
 * The start screen: a web page from ServiceUrls whose start-game links open a streaming session.
 */
public class GCBrowserActivity extends BaseActivity
{
    Activity activityRef;
    /**
     * Set by requestSession: -1 until a returncode element is parsed, then that code.
     */
    int errorCode;
    boolean useHwDecoder = false;
    GCBrowserHandler handler;
    AdBanner adBanner;
    WebView webView;
    private FinishActivityReceiver finishReceiver;
    /**
     * Static, so it outlives each instance of this screen. The decoder test thread is started only
     * on the first onCreate in the process.
     */
    private static boolean decoderTested = false;
    /**
     * Filled by requestSession and read by startStreaming. All three are reset at the start of
     * each request.
     */
    private String sessionHost;
    private int sessionPort;
    private String sessionToken;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityRef = this;
        adBanner = new AdBanner();
        ActivityOverlayLayout root = new ActivityOverlayLayout(this, this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new StartPageClient());
        root.addView(webView);
        setContentView(root);
        // Bound to the main looper, so its messages are handled on the UI thread whichever thread
        // sends them.
        handler = new GCBrowserHandler(this, Looper.getMainLooper());
        finishReceiver = new FinishActivityReceiver(this);
        // Paired with unregisterReceiver in onDestroy. A receiver still registered after
        // destruction would keep this activity referenced.
        registerReceiver(finishReceiver, new IntentFilter("jp.ralrerio.browser.stopWebSession"));
        if (!decoderTested)
        {
            decoderTested = true;
            new HwDecoderTestThread(this, this).start();
        }
        // A daemon timer thread does not keep the process alive. The task runs about 100 ms later
        // on that thread, not on the UI thread.
        new Timer("StartPageTimer", true).schedule(new PostToUiTimerTask(this), 100);
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    void loadStartPage()
    {
        webView.loadUrl(ServiceUrls.tvGuideUrl);
    }

    /** Starts the session request when the page navigates to the start-game API. */
    class StartPageClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            Uri uri = request.getUrl();
            // Returning false for any other URL lets the WebView load it itself.
            if (!ServiceUrls.startGamePath.equals(uri.getPath()))
            {
                return false;
            }
            showProgress(true);
            // Only the literal value 1 selects mode 1. A missing or any other purchase value gives
            // 0.
            int mode = "1".equals(uri.getQueryParameter("purchase")) ? 1 : 0;
            new ServerConnectThread(GCBrowserActivity.this, GCBrowserActivity.this, uri.toString(), System.currentTimeMillis(), mode).start();
            return true;
        }
    }

    /** Asks the server for a session; true when it answers returncode 0 with a host, port and token. */
    boolean requestSession(String url, long startTime, int mode)
    {
        // Cleared first, so a failed request cannot leave the previous session's values behind for
        // startStreaming.
        errorCode = -1;
        sessionHost = null;
        sessionPort = 0;
        sessionToken = null;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 4 seconds. When one expires it throws, and the catch below returns
            // false.
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return false;
            }
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String name = null;
            // name holds the element whose text is being read. END_TAG clears it, so text in a
            // parent after a nested element closes is ignored. Only returncode, ip, port and
            // securityToken are kept, and a repeated element's last value wins.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if (event == XmlPullParser.START_TAG)
                {
                    name = parser.getName();
                }
                else if (event == XmlPullParser.END_TAG)
                {
                    name = null;
                }
                else if (event == XmlPullParser.TEXT && name != null)
                {
                    String text = parser.getText().trim();
                    // A non-numeric returncode or port throws NumberFormatException, which the
                    // catch treats as a failed request.
                    if (name.equals("returncode")) errorCode = Integer.parseInt(text);
                    if (name.equals("ip")) sessionHost = text;
                    if (name.equals("port")) sessionPort = Integer.parseInt(text);
                    if (name.equals("securityToken")) sessionToken = text;
                }
            }
            in.close();
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
            return false;
        }
        // For example, returncode 0, an ip, port 1 and a token give true. The same reply without a
        // port leaves sessionPort at 0 and gives false.
        return errorCode == 0 && sessionHost != null && sessionPort != 0 && sessionToken != null;
    }

    void showProgress(boolean show)
    {
        setWaiting(show);
    }

    /**
     * Combines the session fields set by requestSession with values from the query of url.
     */
    static void startStreaming(GCBrowserActivity activity, String url, boolean purchased)
    {
        Uri uri = Uri.parse(url);
        String systemType = uri.getQueryParameter("systemtype");
        String playTime = uri.getQueryParameter("playtime");
        Intent intent = new Intent(activity, StreamingModeActivity.class);
        intent.putExtra("hostname", activity.sessionHost);
        intent.putExtra("port", activity.sessionPort);
        intent.putExtra("securitytoken", activity.sessionToken);
        // starttime is the moment of launch, not the startTime passed to requestSession.
        intent.putExtra("starttime", System.currentTimeMillis());
        intent.putExtra("userinfo", uri.getQueryParameter("userinfo"));
        // A missing systemtype falls back to ServiceUrls.clientVersion and a missing playtime to
        // 0. A non-numeric playtime throws NumberFormatException here.
        intent.putExtra("systemtype", systemType != null ? systemType : ServiceUrls.clientVersion);
        intent.putExtra("purchase", purchased);
        intent.putExtra("playtime", playTime != null ? Integer.parseInt(playTime) : 0);
        activity.startActivity(intent);
    }

    void showErrorDialog(String title, String message)
    {
        // The OK button and a cancel both use listener mode 2.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.STRING_OK, new QuitDialogClickListener(this, 2))
                .setOnCancelListener(new QuitDialogCancelListener(this, 2))
                .show();
    }

    @Override
    protected void onBackKey()
    {
        // Exit uses listener mode 0. The cancel button, a cancel and the key listener all use mode
        // 2.
        new AlertDialog.Builder(this)
                .setMessage(R.string.quit_message)
                .setPositiveButton(R.string.STRING_EXIT, new QuitDialogClickListener(this, 0))
                .setNegativeButton(R.string.general_cancel, new QuitDialogClickListener(this, 2))
                .setOnCancelListener(new QuitDialogCancelListener(this, 2))
                .setOnKeyListener(new QuitDialogKeyListener(this, 2))
                .show();
    }
}
