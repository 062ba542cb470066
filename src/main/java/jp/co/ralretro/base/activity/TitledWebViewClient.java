/*
 * Sets the container's title bar after each page load and reports an error when navigating
 * offline. The title comes from PageTitleResolver first, then from the page itself, and falls back
 * to the app title if both are null or empty.
 */
package jp.co.ralretro.base.activity;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.AppLogger;

public class TitledWebViewClient extends WebViewClient {
  final WebViewContainerActivity activity;
  
  public TitledWebViewClient(WebViewContainerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onPageFinished(WebView view, String url) {
    String pageTitle = PageTitleResolver.findPageTitle(url);
    
    if(pageTitle == null) {
      pageTitle = view.getTitle();
      AppLogger.log("pageTitle:" + pageTitle);
    } else {
      AppLogger.log("pageTitle(by tsv):" + pageTitle);
    }
    
    this.activity.titleView.setText(R.string.app_title); //タイトルが何らかの理由で取得できなかった場合
    
    if((pageTitle != null) && (pageTitle.isEmpty() == false)) {
      this.activity.titleView.setText(pageTitle);
    }
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
      if(jp.ralrerio.util.NetworkUtil.isOnline()){
          return super.shouldOverrideUrlLoading(view, request);
      }
      activity.showError(1);
      // Returning false lets the WebView load the URL itself; when offline, the error is shown
      // first.
      return false;
  }
}
