/*
 * Fetches a URL's body as text using a new Apache HttpClient for each call, and records in a
 * static flag whether redirects were followed. It can also show a page in a WebView dialog over
 * the current activity. Each client is built, used and shut down within one call, so only
 * isRedirectedUrl carries over between calls. A call that throws before the response arrives
 * leaves that flag from the previous call.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.fenbevan.android.translator.kiip.App;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class HttpManager {
	/**
	 * Set by getContentFromUrl when the last request was redirected.
	 */
	public static boolean isRedirectedUrl = false;

	/**
	 * A new client each call, whose pooled connections several threads can share; callers shut it
	 * down when done.
	 */
	@SuppressWarnings("deprecation")
	public static DefaultHttpClient getThreadSafeClient() {
		// Each call builds a new pool; whoever receives the client must shut it down.
		return new DefaultHttpClient(new PoolingClientConnectionManager());
	}

	/**
	 * The body of the page as text, after following any redirects.
	 */
	@SuppressWarnings("deprecation")
	public static String getContentFromUrl(String url) throws IOException {
		// This client lives only for this call and is closed in the finally block.
		DefaultHttpClient client = getThreadSafeClient();
		try {
			// The context collects the redirect locations that the client follows.
			HttpClientContext context = HttpClientContext.create();
			HttpResponse response = client.execute(new HttpGet(url), context);
			// The list is null or empty when no redirect happened; every successful request
			// overwrites the flag.
			isRedirectedUrl = context.getRedirectLocations() != null && !context.getRedirectLocations().isEmpty();
			// UTF-8 is used only when the response names no charset of its own.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs even when the request or reading fails; the body has already been read into a
			// string by the time it runs.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Shows the page at the url, for when a page came back where JSON was expected.
	 */
	public static void showWebViewDialog(final String url) {
		// Uses the current activity, whatever screen is in front.
		final Activity activity = App.getActivity();
		// The WebView and the dialog must be created on the UI thread, so this may be called from
		// any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				WebView webView = new WebView(activity);
				webView.loadUrl(url);
				new AlertDialog.Builder(activity).setView(webView).setPositiveButton(android.R.string.ok, null).create().show();
			}
		});
	}
}
