/*
 * Downloads the speech audio for one text chunk on a new thread and passes the file to
 * Media.playMedia. The thread holds the instance lock and tries the URL from preferences,
 * defaulting to the translate_tts template, or the BingTranslator URL when
 * Media.useMicrosoftEngine is set. downloadAudioIncrement sends the GET, and writeToFile copies
 * the response. A response containing "html" is rejected and switches Media's engine flag.
 * handleException logs failures to Flurry and, for failures that are not network errors, offers
 * the voice-data download.
 */
package com.fenbevan.android.translator;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.translator.BingTranslator;
import com.fenbevan.android.translator.util.LocationProvider;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Use this simple class to play streaming media. 
 */
class StreamingMediaPlayer {
	/**
	 * Appended to the User-Agent and incremented once per request.
	 */
	private static int countForUserAgent = 0;
	
	/**
	 * LANG and TEXT are replaced by the language and the URL-encoded chunk.
	 */
	private static       String googleMediaUrl = "https://translate.google.com/translate_tts?ie=UTF-8&total=1&idx=0&client=tw-ob&tl=LANG&q=TEXT";
	
	private  DefaultHttpClient httpclient = null;
	private  File downloadingMediaFile;
	private  Context context;

	/**
	 * Download the media on a background thread and play it once it has been downloaded.
	 */
	public void startStreaming(Context context, final String text, final String lang, final File fileToDownload, DefaultHttpClient httpclient2) throws IOException {			
		// One instance is shared through Media, so each call overwrites these fields, and the
		// download threads, which hold this instance's lock, take turns reading them.
		this.context = context;
		this.httpclient = httpclient2;
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				synchronized (StreamingMediaPlayer.this) {
					boolean success = false;
					String url = null;
					try {
						// Skipped once useMicrosoftEngine is set. Otherwise the preference URL, or
						// the default template, gets its placeholders replaced.
						if (! Media.useMicrosoftEngine) {
							url = TranslatorPreferences.getString(TranslatorPreferences.SPEECH_URL, googleMediaUrl).replace("LANG", lang);
							url = url.replace("TEXT", text);						
							success = downloadAudioIncrement(url, fileToDownload);
						}
						
						// The first download fails without throwing only when it returns HTML,
						// which sets the flag in writeToFile, so this branch retries in the same
						// pass.
						if (! success && Media.useMicrosoftEngine) {
							url = BingTranslator.getMediaUrl(text, lang);
							success = downloadAudioIncrement(url, fileToDownload);
						}
						
						if (success) {
				            // The file just written, stored by downloadAudioIncrement.
				            Media.playMedia(downloadingMediaFile, text);
						}
					} catch (ClientProtocolException e) {
						// Network failures pass true and are only logged; the IOException and
						// Exception branches below pass false, which also offers the voice-data
						// download.
						handleException(e, url, true);
					} catch (HttpHostConnectException e) {
						handleException(e, url, true);
					} catch (NoHttpResponseException e) {
						handleException(e, url, true);
					} catch (SocketTimeoutException e) {
						handleException(e, url, true);
					} catch (ConnectTimeoutException e) {
						handleException(e, url, true);
					} catch (UnknownHostException e) {
						handleException(e, url, true);
					} catch (SocketException se) {
						handleException(se, url, true);
					} catch (IOException ioe) {
						handleException(ioe, url, false);
					} catch (Exception e) {
						handleException(e, url, false);
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Retrieves the media with an HttpGet and writes it to the given file.
	 */
	private boolean downloadAudioIncrement(String mediaUrl, File fileToDownload) throws IOException {
		// Stored in the field that the caller passes to playMedia; any old file at the path is
		// deleted first.
		downloadingMediaFile = fileToDownload;
		if (downloadingMediaFile.exists()) {
			downloadingMediaFile.delete();
		}

		HttpGet httpget = new HttpGet(mediaUrl);
		// Each request gets a different User-Agent
		String uservalue = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13" + countForUserAgent + " (KHTML, like Gecko) Chrome/0.A Safari/525.13" + countForUserAgent++;
		httpget.setHeader("user-agent", uservalue);

		HttpResponse response = httpclient.execute(httpget);

		// writeToFile closes the content stream.
		boolean success = writeToFile(response.getEntity().getContent(), downloadingMediaFile);
		return success;
	}

	/**
	 * Copies the stream in reads of up to 4096 bytes. If a read contains "html", copying stops
	 * before that read is written, the bytes already written stay in the file, and the method
	 * returns false.
	 */
	private static boolean writeToFile(InputStream is, File file) throws IOException {
		boolean retValue = false;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

		byte[] buffer = new byte[4096];

		boolean html = false;
		try {
			while (true) {
				int len = 0;
				len = is.read(buffer);
				if (len < 0) {
					break;
				} else {
					String s = new String(buffer);
					html = s.contains("html");
					if (html) {
						break;
					}
					out.write(buffer, 0, len);
				}
			}
		} finally {
			is.close();
			out.close();
		}

		if (! html) {
			retValue = true;
		} else {
			// An HTML page came back instead of audio, so switch to the Microsoft voices
			FlurryAgent.logEvent("speakText-voice-denied");
			Media.useMicrosoftEngine = true;
		}
		return retValue;
	}
	
	/**
	 * isNetworkException picks the event name, e.g. speakText-Exception-startStreaming-network,
	 * and whether the voice-data download is offered.
	 */
	private void handleException(Exception e, String url, boolean isNetworkException) {
		if (! isNetworkException) {
			Media.askToDownloadLanguge();
		}
		e.printStackTrace();
		Utilities.flurryMap.clear();
		Utilities.flurryMap.put("url", url);
		// Uses the context set by the most recent startStreaming call.
		Utilities.flurryMap.put("country", LocationProvider.getCountryCode(context));
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Utilities.flurryMap.put("exception", sw.toString());
		String event = "speakText-Exception-startStreaming";
		if (isNetworkException) {
			event += "-network";
		}
		FlurryAgent.logEvent(event, Utilities.flurryMap);
	}
}
