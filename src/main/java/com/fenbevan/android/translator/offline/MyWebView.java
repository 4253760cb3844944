/*
 * Web view that turns clicks on quickdic links into a result for the hosting activity and blocks
 * other page loads when there is no network. Only the XML-inflation constructor installs the link
 * handler; the plain constructor just applies the display settings.
 */
package com.fenbevan.android.translator.offline;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbevan.android.translator.offline.engine.HtmlEntry;
import com.fenbevan.android.translator.util.Utilities;

public class MyWebView extends WebView {
    static final String LOG = "MyWebView";

    /**
     * Must be assigned before a quickdic link is clicked, since the handler calls setResult and
     * finish on it.
     */
    HtmlDisplayActivity activity;
    
    public MyWebView(Context context) {
        super(context);
        configureWebView();
    }
	
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureWebView();
		
		WebViewClient webViewClient = new WebViewClient() {
		
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// If URL is quickdic link, find the word
				    if (HtmlEntry.isQuickdicUrl(url)) {
						Log.d(LOG, "Handling OfflineDict URL: " + url);
				    	Intent result = new Intent();
				        // The link's contents are copied into the result intent, which is returned
				        // with RESULT_OK and closes the activity; returning true stops the web
				        // view from loading the link.
				        HtmlEntry.quickdicUrlToIntent(url, result);
				        activity.setResult(android.app.Activity.RESULT_OK, result);
				        activity.finish();
				        Log.d(LOG, "SEARCH_TOKEN=" + result.getStringExtra("searchToken"));
				        return true ;
				    }
				if (Utilities.isNetworkAvailable(view.getContext())) {
				    	// With a network the default handling applies, which lets the web view
				    	// load the page itself.
				    	return super.shouldOverrideUrlLoading(view, url);
				}
				// Without network connectivity every other load is blocked
				return true ;
			}
		} ;
		setWebViewClient(webViewClient) ;
    }
	
    private void configureWebView() {
		// Zoom and the vertical scroll bar are turned off for both constructors.
		getSettings().setSupportZoom(false) ;
		getSettings().setBuiltInZoomControls(false) ;
		setVerticalScrollBarEnabled(false) ;
	}
}
