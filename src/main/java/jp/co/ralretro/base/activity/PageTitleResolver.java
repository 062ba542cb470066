/*
 * Maps a page URL to a title from a tab-separated asset file of title and URL-prefix lines. The
 * file is read once, on the first lookup, into a static map keyed by prefix. Every call then scans
 * that map and returns the title of the first entry whose prefix starts the URL, or null if none
 * does.
 */
package jp.co.ralretro.base.activity;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import jp.ralrerio.app.SharedApplication;
import logging.AppLogger;

/**
 * アセットのタブ区切りファイル（タイトル、URL接頭辞）からページタイトルを引く
 */
class PageTitleResolver {
  /**
   * Null until the first lookup and never reloaded afterwards, so a failed read leaves it empty or
   * partial for the rest of the process.
   */
  private static Map<String, String> pageTitles;
  
  public static String findPageTitle(String url) {
    String pageTitle = null;
    
    if(pageTitles == null) {
    	Map<String, String> pageTitles = new HashMap<>();
      
      AssetManager assetManager =
        SharedApplication.getInstance().getResources().getAssets();
      BufferedReader breader = null;
      try {
    	InputStream is = assetManager.open("web_view_page_titles.txt");
        breader = new BufferedReader(new InputStreamReader(is));
        String line;
        
        while((line = breader.readLine()) != null) {
          StringTokenizer st = new StringTokenizer(line, "\t");
          
          // StringTokenizer drops empty fields, so a line counts only if it has exactly two
          // non-empty tab-separated fields; a repeated prefix keeps the title from its last line.
          if(st.countTokens() == 2) {
            String title = st.nextToken();
            String prefix = st.nextToken();
            
            pageTitles.put(prefix, title);
          }
        }
        
        AppLogger.log("pageTitlesSize(from tsv):" + pageTitles.size());
      } catch(IOException e) {
        AppLogger.logException(e);
      } finally {
        if (breader != null) {
          try {
            breader.close();
          } catch(IOException e) {
            AppLogger.logException(e);
          }
        }
      }
      
      PageTitleResolver.pageTitles = pageTitles;
    }
    
    Iterator<Map.Entry<String, String>> iter = PageTitleResolver.pageTitles.entrySet().iterator();
    
    // HashMap iteration order is unspecified, so when several prefixes match one URL, the file
    // order does not decide which title is returned.
    while (iter.hasNext()){
      Map.Entry<String, String> entry = iter.next();
      String prefix = entry.getKey();
      
      if (url.startsWith(prefix)) {
        pageTitle  = entry.getValue();
        break;
      }
    }
    
    return pageTitle;
  }
}
