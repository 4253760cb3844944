/*
 * Displays the HTML string passed in the intent under HTML in a MyWebView, handing the view this
 * activity so that the page's links can act on it.
 */
package com.fenbevan.android.translator.offline;

import android.app.Activity;
import android.os.Bundle;

import com.fenbevan.android.translator.R;

/**
 * Shows one entry's HTML (the extra HTML) in a MyWebView. Started for result by DictionaryActivity:
 * a dictionary link sets the result, holding the link's word as C.SEARCH_TOKEN, and finishes.
 */
public class HtmlDisplayActivity extends Activity {

	/**
	 * The key under which the starting intent carries the page's HTML.
	 */
	static final String HTML = "html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_display);

		final MyWebView webView = (MyWebView) findViewById(R.id.webView);
		// MyWebView is given this activity before the page loads.
		webView.activity = this;
		// loadDataWithBaseURL takes the HTML as it is, whereas loadData would need characters such
		// as # and % escaped.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra(HTML), "text/html", "utf-8", null);
	}
}
