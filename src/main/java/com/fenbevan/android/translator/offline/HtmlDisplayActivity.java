package com.fenbevan.android.translator.offline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.util.IntentLauncher;

import java.io.File;

/**
 * Shows one entry's HTML in a MyWebView. Opened by DictionaryActivity with the arguments HTML,
 * C.DICT_FILE and C.INDEX_SHORT_NAME; the last two say where a dictionary link looks up its word.
 */
public class HtmlDisplayActivity extends Fragment {

	static final String HTML = "html";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.html_display, container, false);

		final MyWebView webView = (MyWebView) view.findViewById(R.id.webView);
		webView.activity = this;
		webView.loadDataWithBaseURL(null, getArguments().getString(HTML), "text/html", "utf-8", null);

		return view;
	}

	/**
	 * Opens this entry's index at the search token that HtmlEntry.quickdicUrlToIntent put into the
	 * intent.
	 */
	void lookUpWord(Intent intent) {
		final Bundle bundle = getArguments();
		new IntentLauncher(this, new File(bundle.getString(C.DICT_FILE)),
				bundle.getString(C.INDEX_SHORT_NAME), intent.getStringExtra(C.SEARCH_TOKEN)).onClick(null);
	}
}
