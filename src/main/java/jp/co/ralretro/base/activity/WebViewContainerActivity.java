/*
 * Shows a web page in a WebView under a title bar with a back button, and returns to the screen
 * that opened it. onCreate builds the views, loads the URL from the intent when online or shows an
 * error dialog when offline, and maps an int intent extra to the activity class used for going
 * back. MyWebViewClient shows the error dialog when a navigation starts offline and, when a page
 * finishes, sets the title from an asset lookup table or from the page itself. Leaving always goes
 * through transition, and flags set just before it let onUserLeaveHint tell in-app navigation
 * apart from the user leaving the app.
 */
package jp.co.ralretro.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import activity.BaseActivity;
import app.dialog.ChoiceDialogBuilder;
import jp.co.zaldarix.game.lastremnant.R;
import jp.ralrerio.app.SharedApplication;
import jp.ralrerio.browser.BrowserPreferenceActivity;
import jp.ralrerio.browser.GCBrowserActivity;
import logging.AppLogger;
import jp.ralrerio.util.NetworkUtil;

public class WebViewContainerActivity extends BaseActivity {

    /**
     * Key of the string extra that onCreate loads into the WebView.
     */
    public static final String INTENT_KEY_OPEN_URL = "intent_key_open_url";

    /**
     * Key of the int extra; callers must pass one of the ACTIVITY_BACK_* values 1 to 4, because
     * the default 0 makes onCreate throw.
     */
    public static final String INTENT_KEY_BACK_ACTIVITY = "intent_key_back_activity";
    public static final int ACTIVITY_BACK_GCBROWSERACTIVITY = 1;
    public static final int ACTIVITY_BACK_BROWSERPREFERENCEACTIVITY = 2;
    public static final int ACTIVITY_BACK_STREAMINGMODEPREFERENCEACTIVITY = 3;
    public static final int ACTIVITY_BACK_STREAMINGMODEINPUTONLYPREFERENCEACTIVITY = 4;

    public static final String URL_CAMPAIN = "https://reg31.smp.ne.jp/regist/is?SMPFORM=YOUR_FORM_ID&f011687138=%s";
    public static final String URL_INQUIRY = "https://www.cloudgame.example/game/user/input?";
    // よくあるご質問URL
    public static final String URL_FAQ = "https://cloudgame.example/app/publisher/faq2.html";

    /**
     * Only ERROR_TYPE_NETWORK_CONNECTION selects the network dialog text; any other value gets the
     * general error text.
     */
    private static final int ERROR_TYPE_COMMON = 0;
    private static final int ERROR_TYPE_NETWORK_CONNECTION = 1;

    /**
     * Lets onReceivedWebViewError show at most one dialog per activity instance; nothing resets
     * it.
     */
    boolean occurredWebViewError = false;

    TextView titleView;
    private Button infoButton;
    private WebView webView;

    /**
     * Default read for a missing back-activity extra, which onCreate rejects with an exception.
     */
    private final int ACTIVITY_BACK_NONE = 0;
    /**
     * Target class for every back navigation, and the check onUserLeaveHint uses to decide whether
     * to stop the streaming session.
     */
    private Class<? extends Activity> backActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_container);

        // Must run before the load or error branch below, since both use webView and
        // titleView set here.
        initViews();

        // オンラインの場合のみ
        if (NetworkUtil.isOnline()) {
            // ページURLの取得
            String openUrl = getIntent().getStringExtra(INTENT_KEY_OPEN_URL);
            AppLogger.log("openUrl:" + openUrl);
            // ページ読み込み
            webView.loadUrl(openUrl);

        } else {
            // オフラインの場合
            onReceivedWebViewError(ERROR_TYPE_NETWORK_CONNECTION);
        }

        // For example, a value of 3 makes both the back button and the error dialog return to
        // StreamingModePreferenceActivity.
        final int backActivityType = getIntent().getIntExtra(INTENT_KEY_BACK_ACTIVITY, ACTIVITY_BACK_NONE);
        switch (backActivityType) {
            case ACTIVITY_BACK_NONE:
                throw new RuntimeException("notfound INTENT_KEY_BACK_ACTIVITY");
            case ACTIVITY_BACK_GCBROWSERACTIVITY:
                backActivity = GCBrowserActivity.class;
                break;
            case ACTIVITY_BACK_BROWSERPREFERENCEACTIVITY:
                backActivity = BrowserPreferenceActivity.class;
                break;
            case ACTIVITY_BACK_STREAMINGMODEPREFERENCEACTIVITY:
                backActivity = StreamingModePreferenceActivity.class;
                break;
            case ACTIVITY_BACK_STREAMINGMODEINPUTONLYPREFERENCEACTIVITY:
                backActivity = StreamingModeInputOnlyPreferenceActivity.class;
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is taken out of its root layout and destroyed, then the field is cleared so
        // this activity keeps no reference to it.
        final ViewGroup rootLayout = findViewById(R.id.root_layout);
        rootLayout.removeView(webView);
        webView.destroy();

        webView = null;
    }

    @Override
    protected void onBackKey() {
        // The hardware back key, routed here by BaseActivity.dispatchKeyEvent, takes the
        // same path as the title bar button.
        onBackButton();
    }

    /**
     * JavaScript is enabled for loaded pages, hence the lint suppression.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        titleView = findViewById(R.id.title_bar_label_text);
        titleView.setText(R.string.web_view_default_title_label);

        final Button backButton = findViewById(R.id.title_bar_left_button);
        backButton.setText(R.string.general_back);
        backButton.setOnClickListener(new WebViewClickListener(this));

        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new TitledWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new WebViewLongClickListener(this));
    }

    static void onReturnClick(WebViewContainerActivity activity) {
        activity.onBackButton();
    }

    static void onDialogDismissed(WebViewContainerActivity activity) {
        activity.backActivity();
    }

    void showError(int errorType) {
        onReceivedWebViewError(errorType);
    }

    private void onBackButton() {
        backActivity();
    }

    private void backActivity() {

        // Set before transition so that onUserLeaveHint, when raised as this screen leaves, treats
        // it as in-app navigation and sends no stop broadcast.
        transitToBackActivity = true;
        final Intent intent = new Intent(getApplicationContext(), backActivity);
        transition(intent);
    }

    /**
     * Hides the WebView and title and shows one OK dialog; both OK and cancel lead back to
     * backActivity.
     */
    private void onReceivedWebViewError(int errorType) {

        if (!occurredWebViewError) {
            occurredWebViewError = true;

            webView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);

            final ChoiceDialogBuilder builder = new ChoiceDialogBuilder();

            if (errorType == ERROR_TYPE_NETWORK_CONNECTION) {
                // 通信エラーの場合
                builder.setTitleId(R.string.web_view_network_error_dialog_header);
                builder.setMessageId(R.string.web_view_network_error_dialog_message);
                builder.setIconId(R.drawable.icon);

            } else {
                // その他のエラーの場合
                builder.setTitleId(R.string.web_view_error_dialog_header);
                builder.setMessageId(R.string.web_view_error_dialog_message);
                builder.setIconId(R.drawable.icon);
            }
            builder.setPositiveTextId(R.string.general_ok);
            builder.setCallback(new WebViewCallbackListener(this));
            builder.build().show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * TransitionDispatcher callbacks: the progress dialog is shown before the network access and
     * dismissed when the dispatcher ends.
     */
    public void onPreNetworkAccess() {
        setWaiting(true);
    }

    public void onDispatcherEnd(Intent intent) {
        setWaiting(false);
        // With a null intent the error dialog has no callback, so the user stays on this screen
        // after OK.
        if (intent == null) {
            // 遷移先を取得できなかった場合はエラーダイアログを表示
            final ChoiceDialogBuilder builder = new ChoiceDialogBuilder();
            builder.setTitleId(R.string.web_view_error_dialog_header);
            builder.setMessageId(R.string.web_view_error_dialog_message);
            builder.setIconId(R.drawable.icon);
            builder.setPositiveTextId(R.string.general_ok);
            builder.build().show(getSupportFragmentManager(), "dialog");

        } else {
            transitToDispatcherActivity = true;
            transition(intent);
        }
    }

    /**
     * Either flag marks that the activity is leaving through transition; onUserLeaveHint clears
     * both together.
     */
    private boolean transitToBackActivity;
    private boolean transitToDispatcherActivity;

    /**
     * The next activity is started and this one finished, so this screen is not kept under the new
     * one.
     */
    private void transition(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Example: opened from StreamingModePreferenceActivity and the user presses Home, neither
        // flag is set, so the stop-session broadcast goes out; opened from GCBrowserActivity,
        // nothing is sent.
        if(transitToBackActivity || transitToDispatcherActivity) {
            transitToBackActivity = false;
            transitToDispatcherActivity = false;
        }else{
            if(backActivity.equals(StreamingModePreferenceActivity.class) || backActivity.equals(StreamingModeInputOnlyPreferenceActivity.class)){
                String[] broadcastNames = new String[] {
                        StreamingModeActivity.STOP_SESSION_BROADCAST_NAME,
                };

                // Each name in the array is sent as a broadcast intent with no extras.
                for (final String broadcastName : broadcastNames) {
                    final Intent intent = new Intent(broadcastName);
                    sendBroadcast(intent);
                }
            }
        }


    }

    /**
     * オフライン時のエラー表示と、読み込み完了時のタイトル表示を行うWebViewClient.
     */
    public class MyWebViewClient extends WebViewClient {
        /**
         * Offline, it shows the error dialog and returns false, which leaves the load to the
         * WebView; online, the default handling decides.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // オフラインの場合はエラーダイアログを表示する
            if (NetworkUtil.isOffline()) {

                onReceivedWebViewError(ERROR_TYPE_NETWORK_CONNECTION);
                return false;

            } else {

                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            final String pageTitle;
            // The asset table wins; the WebView's own title is used only when no prefix in the
            // table matches.
            final String pageTitleByTsv = WebViewPageTitles.getPageTitleByUrl(url);
            if (pageTitleByTsv == null) {
                pageTitle = view.getTitle();
                AppLogger.log("pageTitle:" + pageTitle);
            } else {
                pageTitle = pageTitleByTsv;
                AppLogger.log("pageTitle(by tsv):" + pageTitle);
            }
            updateTitleLabelText(pageTitle);
        }

        /**
         * Starts from app_title and replaces it only with a non-null, non-empty title, so an
         * untitled page shows the app title.
         */
        private void updateTitleLabelText(String pageTitle) {
            titleView.setText(R.string.app_title);
            if (pageTitle != null) {
                if (!pageTitle.isEmpty()) {
                    titleView.setText(pageTitle);
                }
            }
        }
    }

    /**
     * Caches a tab-separated asset that maps URL prefixes to titles, parsed on the first lookup.
     */
    private static class WebViewPageTitles {

        private static final String PAGE_TITLES_FILE_NAME = "web_view_page_titles.txt";

        private static Map<String, String> pageTitles = null;

        private static Map<String, String> parsePageTitles() {
            Map<String, String> pageTitles = new HashMap<>();
            AssetManager assets = SharedApplication.getInstance().getResources().getAssets();

            BufferedReader in = null;
            try {
                // Each line is title, tab, URL; StringTokenizer merges repeated tabs, so "A\t\tB"
                // still yields two tokens, while lines with any other count are skipped, and a
                // repeated URL keeps its last title.
                InputStream ins = assets.open(PAGE_TITLES_FILE_NAME);
                in = new BufferedReader(new InputStreamReader(ins));
                String line;
                while ((line = in.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line, "\t");
                    if (st.countTokens() != 2) {
                        continue;
                    }
                    String title = st.nextToken();
                    String url = st.nextToken();
                    pageTitles.put(url, title);
                }
                AppLogger.log("pageTitlesSize(from tsv):" + pageTitles.size());
            } catch (IOException e) {
                AppLogger.logException(e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            return pageTitles;
        }

        public static String getPageTitleByUrl(String url) {

            // web_view_page_titles.txtのアセットファイルをパースする
            if (pageTitles == null) {
                pageTitles = parsePageTitles();
            }

            String pageTitle = null;
            // The first key that is a prefix of url wins; HashMap order is unspecified, so with
            // overlapping prefixes such as "/faq" and "/faq2" either may match.
            for (Map.Entry<String, String> entry : pageTitles.entrySet()) {
                if (url.startsWith(entry.getKey())) {
                    pageTitle = entry.getValue();
                    break;
                }
            }
            return pageTitle;
        }
    }
}
