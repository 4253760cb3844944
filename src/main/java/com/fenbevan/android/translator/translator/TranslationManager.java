/*
 * Builds a translation request URL from an entry, fetches the response on a timer thread, parses
 * it with the parser picked by the static useBing and useBaidu flags, and passes the text back to
 * the Main screen. One task is created per request and scheduled on MainActivity.timer: run calls
 * doWork, which calls fetchTranslation, which builds the URL with getTranslationUrl and fixLength
 * before the HTTP fetch. A network failure while useBing is off turns it on and starts a new
 * request through performTranslation, and a failure while it is on turns it off and shows a
 * connection error. Failures are reported to Flurry through the shared Utilities.flurryMap, and
 * ping is a separate HEAD check of whether a URL answers.
 */
package com.fenbevan.android.translator.translator;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.util.HttpManager;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.TimerTask;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

/**
 * @class TranslationManager - Handle the translation url, its output and prepare for displaying. 
 */
public class TranslationManager extends TimerTask {	
	private Main _main;
	private Entry _entry;
	/**
	 * When true, the request asks for the source language in both places, and doWork may use only
	 * the romanization from the result.
	 */
	private boolean _romanizationOnly;
	/**
	 * URL of the current request, kept so that error logs can include it; it stays null until
	 * fetchTranslation builds it.
	 */
	private String _url;
	
	private static final String translationUrlGoogleHttp = "https://translate.google.com/m/translate#LANGFROM/LANGTO/TEXT";
	private static final String translationUrlBaidu = "http://fanyi.baidu.com/v2transapi?from=LANGFROM&to=LANGTO&query=TEXT";
	
	/**
	 * Static, so a switch made by one task changes the URL format and parser for every later
	 * request; handleNetworkException turns it on after a failure on the default service and off
	 * after a second failure.
	 */
	public static boolean useBing = false;
	/**
	 * Static; when true, language codes are mapped through BaiduTranslation.getBaiduLangShortCode
	 * and responses are parsed by BaiduTranslation.
	 */
	public static boolean useBaidu = false;
	/**
	 * Upper bound on the whole URL length used by fixLength; fixLength sets it to 3000 when
	 * useBing is on.
	 */
	private static int MAX = 2108; // max url length

    TranslationManager(Main main, Entry entry, boolean romanizationOnly) {
    	_main = main;
    	_entry = entry;
    	_romanizationOnly = romanizationOnly;
    }

    @Override
    public void run() {
    	doWork();	
    }
    
    /**
     * A TimerTask can be scheduled only once, so a new task with the same entry and mode is queued
     * on the shared timer with a 3 ms delay.
     */
    public void tryAgain() {
    	MainActivity.timer.schedule(new TranslationManager(_main, _entry, _romanizationOnly), 3);
    }
    
    // perform HTTP request and handle response
    private void doWork() {
    	// The flag is static and is read in fetchTranslation after the fetch, so it is cleared
    	// first to keep a redirect from an earlier request from discarding this response.
    	HttpManager.isRedirectedUrl = false;
    	String jsonResponse = null;
		try {
			long urlFetchTimeStart = System.currentTimeMillis();
			// Null means no URL could be built, the request failed, or the response was dropped;
			// nothing is shown then, because fetchTranslation has already handled network
			// failures.
			jsonResponse = fetchTranslation();
			_entry.urlFetchTime = System.currentTimeMillis() - urlFetchTimeStart;
			
			if(jsonResponse != null) {				
				long parsingTimeStart = System.currentTimeMillis();
				// The parsers report through static fields of Entry rather than a return value, so
				// those fields are read only after this call.
				if(TranslationManager.useBing) {
					BingTranslator.extractTranslation(jsonResponse, _romanizationOnly);
				} else if(TranslationManager.useBaidu) {
				    BaiduTranslation.extractTranslation(jsonResponse, _romanizationOnly);
				} else {
					HandleTranslation.extractTranslation(jsonResponse, _romanizationOnly);
				}
				_entry.parseTime = System.currentTimeMillis() - parsingTimeStart;
				// A romanization request updates only the romanization, and only when the result
				// differs from the source text after trimming; otherwise the full translation view
				// is updated.
				if(_romanizationOnly && !_entry.FromText.equals(Entry.romanizationText.trim())) {
					_main.updateRomanization(Entry.romanizationText);
				} else {
					_main.updateTranslation(Entry.translatedTextString, Entry.romanizationText, Entry.typoSuggestionString);
				}
			}

		} catch (JSONException e) {
			// log error
			Utilities.flurryMap.putAll(_entry.getTranslationEventMap(_main.getActivity()));
			Utilities.flurryMap.put("url", _url);
			Utilities.flurryMap.put("jsonResponse", jsonResponse);
			StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Utilities.flurryMap.put("exception", sw.toString());
			// Bad JSON is only logged; unlike the other exceptions below, no error text is shown
			// to the user.
			FlurryAgent.logEvent("HttpReqest-bad-json", Utilities.flurryMap);
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.flurryMap.putAll(_entry.getTranslationEventMap(_main.getActivity()));
			Utilities.flurryMap.put("url", _url);
			Utilities.flurryMap.put("jsonResponse", jsonResponse);
			StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Utilities.flurryMap.put("exception", sw.toString());
			FlurryAgent.logEvent("Exception-doWork", Utilities.flurryMap);
			// The error text is shown only while Main reports isAdded, since it is read as a
			// string resource through Main.
			if(_main != null && _main.isAdded()) {
				_main.updateTranslation(_main.getString(R.string.error_cannot_connect_to_server), "", "");
			}
		}
    }
    
    // fetch the translation response for the current entry
    private String fetchTranslation() {
    	String jsonResponse = null;
    	try {
			_url = TranslationManager.getTranslationUrl(_entry, _romanizationOnly);
			// No URL means a romanization request while useBing is on, or text that could not be
			// encoded; null is returned and no request is made.
			if(_url == null) return jsonResponse;
		
			jsonResponse = HttpManager.getContentFromUrl(_url);
	    	
			// A response counts as an HTML page if its lowercase form contains "<html " or
			// "html>"; anything else, including null, takes this branch.
			if(jsonResponse == null || 
					!(jsonResponse.toLowerCase().contains("<html ") || jsonResponse.toLowerCase().contains("html>"))) {
			    // A redirected fetch on the default service is discarded; with useBing on, the
			    // redirected content is kept.
			    if(HttpManager.isRedirectedUrl && TranslationManager.useBing == false) {
			    	jsonResponse = null;
			    }
			    
			} else {
				// an html page came back instead of the expected response
				Utilities.flurryMap.putAll(_entry.getTranslationEventMap(_main.getActivity()));
				Utilities.flurryMap.put("url", _url);
				Utilities.flurryMap.put("jsonResponse", jsonResponse);
				Utilities.flurryMap.put("timestamp", new Date().toString());
				FlurryAgent.logEvent("HttpReqest-bad-json", Utilities.flurryMap);
				// Shows the request URL in a web view dialog, then returns null so that doWork
				// parses nothing.
				HttpManager.showWebViewDialog(_url);
				jsonResponse = null;
			}				

    	} catch (ClientProtocolException cpe) {
			handleNetworkException(cpe);
    	} catch (HttpHostConnectException chce) {
			handleNetworkException(chce);
    	} catch (NoHttpResponseException nhre) {
			handleNetworkException(nhre);
    	} catch (SocketTimeoutException ste) {
			handleNetworkException(ste);
    	} catch (UnknownHostException uhe) {
			handleNetworkException(uhe);
    	} catch (ConnectTimeoutException conte) {
			handleNetworkException(conte);
		} catch (SocketException se) {
			handleNetworkException(se);
		} catch (IOException ioe) {
			// All the catches above share one handler, and an IOException of any other type also
			// lands here.
			handleNetworkException(ioe);
		}
		return jsonResponse;
    }
    
    /**
     * Logs the failure, then either retries once in the alternate format or gives up. Example: a
     * first failure with useBing false sets it to true and starts performTranslation; if that
     * request fails too, useBing is reset to false and the error is shown unless the request was
     * romanization only.
     */
    private void handleNetworkException(IOException ioe) {
    	// log error
    	ioe.printStackTrace();
		Utilities.flurryMap.putAll(_entry.getTranslationEventMap(_main.getActivity()));
		Utilities.flurryMap.put("url", _url);
		StringWriter sw = new StringWriter();
        ioe.printStackTrace(new PrintWriter(sw));
        Utilities.flurryMap.put("exception", sw.toString());
		if(!TranslationManager.useBing) {
			FlurryAgent.logEvent("Exception-httpReqest-google", Utilities.flurryMap);
			TranslationManager.useBing = true;
			// Builds a non-romanization URL in the alternate format and sends it through
			// GoogleTranslator.getTranslation, not through this task.
			TranslationManager.performTranslation(_main, _entry);
		} else {
			TranslationManager.useBing = false;
			FlurryAgent.logEvent("Exception-httpReqest-bing", Utilities.flurryMap);
			if(!_romanizationOnly) {
				if((_main != null && _main.isAdded()) ) {
					_main.updateTranslation(_main.getString(R.string.error_cannot_connect_to_server), "", "");
				}
			}
		}
    }
    
    public static void performTranslation(Main main, Entry et) {
        // Empty source text starts no request.
        if (!Utilities.isEmpty(et.FromText)) {		
			String translationUrl = getTranslationUrl(et, false);
			if (translationUrl != null) {									
				GoogleTranslator.getTranslation(main, translationUrl, false);
			}
    	}
    }
    
    // Create translation request url for single text translation. This format is defined by Google.
    private static String getTranslationUrl(Entry et, boolean romanizationOnly) {
    	// No romanization URL is built in the alternate format; the null return makes
    	// fetchTranslation skip the request.
    	if(romanizationOnly && TranslationManager.useBing) {
    		return null;
    	}
    	
    	String url = null;
		String fromLangCode = null;
		String fromText = et.FromText;
		String toLangCode = null;
    	
		if (et != null) {

			fromLangCode = et.getLangFromForTranslation();
			if (romanizationOnly) {
				toLangCode = et.getLangFromForTranslation();
			} else {
				toLangCode = et.getLangToForTranslation();
			}
			
			if(TranslationManager.useBing) {
				// In the alternate format, line breaks and tabs become spaces and double quotes
				// become single quotes before encoding.
				fromText = fromText.replace("\n", " ");
				fromText = fromText.replace("\r", " ");
				fromText = fromText.replace("\t", " ");
				fromText = fromText.replace("\"", "'");
			}

			try {
				// Form encoding in UTF-8 turns spaces into '+' and other unsafe bytes into %XX
				// escapes, which fixLength relies on when it picks where to cut.
				fromText = URLEncoder.encode(fromText, "UTF-8");
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
				Utilities.logExceptionToFlurry("Main-performTranslation-encode", et.FromText, uee);
				return url;
			}
			
			// The template comes from preferences and falls back to the default URL; LANGFROM,
			// LANGTO and TEXT are placeholders, and String.replace changes every occurrence of
			// each.
			url = TranslatorPreferences.getString(TranslatorPreferences.TRANSLATION_PAGE_URL, translationUrlGoogleHttp);
			// With useBaidu, codes are mapped through BaiduTranslation.getBaiduLangShortCode;
			// otherwise the entry codes are used as they are.
			if(TranslationManager.useBaidu) {
				url = url.replace("LANGFROM", BaiduTranslation.getBaiduLangShortCode(fromLangCode));
			} else {
				url = url.replace("LANGFROM", fromLangCode);
			}
			if(TranslationManager.useBaidu) {
				url = url.replace("LANGTO", BaiduTranslation.getBaiduLangShortCode(toLangCode));
			} else if(TranslationManager.useBing) {
				url = url.replace("LANGTO", toLangCode);
			} else {
				url = url.replace("LANGTO", toLangCode);
			}
			
			// This runs before TEXT is replaced, so the URL length passed in still counts the four
			// characters of the placeholder.
			fromText = fixLength(url, fromText);
			url = url.replace("TEXT", fromText);
		}
		
		return url;
	}

	// cut the encoded text at a '%' or '+' so the whole url stays below MAX
	private static String fixLength(String url, String fromText) {    		
		if(useBing) {
			MAX = 3000;
		}
		// Example: for en to zh the template is 51 characters long, counting "TEXT". That leaves
		// remaining = 2108 - 51 = 2057. Longer text is cut at the last '%' at or before index
		// 2047, so that no escape is split. If there is none, it is cut at the
		// last '+' there. Otherwise it is cut at 2057 characters.
		int remaining = MAX - url.length();
		if(fromText.length() >= remaining) {
			int breakIndex = fromText.lastIndexOf('%', remaining - 10);
			// breakIndex must be above 0, so a '%' at index 0 is not used as a cut point and the
			// search moves on to '+'.
			if(breakIndex > 0) {
				fromText = fromText.substring(0, breakIndex);
			} else {
				breakIndex = fromText.lastIndexOf('+', remaining - 10);
				if(breakIndex > 0) {
					fromText = fromText.substring(0, breakIndex);
				} else {
					// With no usable '%' or '+', the text is cut at exactly remaining characters.
					fromText = fromText.substring(0, remaining);
				}
			}
		}
		return fromText;
	}
    
	public static void testGoogleAvaialble(Activity activity) {
		MainActivity.timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
			}
		}, 3);
	}
	
	private static void testGoogleAvaialbleWorker(Activity activity) {
	}
	
	/**
	 * Sends a HEAD request to the given url over http.
	 * 
	 * @param url String
	 * @param timeout int
	 * @return true if the response code is between 200 and 399, false otherwise
	 */
	public static boolean ping(String url, int timeout) {
	    url = url.replaceFirst("^https", "http");

	    try{
	        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
	        // timeout is in milliseconds and limits both connecting and reading.
	        connection.setConnectTimeout(timeout);
	        connection.setReadTimeout(timeout);
	        connection.setRequestMethod("HEAD");
	        int responseCode = connection.getResponseCode();
	        return (200 <= responseCode && responseCode <= 399);
	    } catch (IOException exception) {
	        // Timeouts, unknown hosts and other I/O failures all count as unreachable.
	        return false;
	    }
	}
    
    /**
     * Builds an English to Chinese entry for "testing" and runs doWork on the calling thread,
     * without the timer and with no Main.
     */
    public static void main(String[] args) {
    	Entry et = new Entry();
    	et.FromText = "testing";
    	et.TranslatedText = null;
    	et.RomanizedFromText = null;
    	et.RomanizedToText = null;
    	et.setLangFrom("en");
    	et.setLangTo("zh");
    	et.setLangFromLong("English");
    	et.LangToLong = "Chinese";
    	TranslationManager manager = new TranslationManager(null, et, false);
    	manager.doWork();
    }
}
