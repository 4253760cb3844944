/*
 * Collects the offline dictionary files on the device, asks a server which of them it wants, zips
 * those into one archive and posts it to an upload URL fetched from that server.
 * uploadDictionaries is the entry point: it checks the retry flag and Wi‑Fi, picks the archive
 * name, and hands handleDictionaries to the application as a background callback.
 * handleDictionaries narrows the list, then either runs doWork directly or only after the user
 * says Yes in a dialog. doWork zips and uploads. The class keeps its state in static fields shared
 * by these steps, so files and fileToUpload must be set before zipDictFiles or uploadZipFile run.
 */
package com.fenbevan.android.translator.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.HttpManager;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

public class DictionaryUploader {

	/**
	 * Preference key for the flag that keeps uploads enabled; it reads as true until some branch
	 * saves false, after which uploadDictionaries does nothing unless debug is on.
	 */
	private static final String ShouldRetryUploadDictionaries = "shouldRetryUploadDictionaries3";
	/**
	 * Preference key under which the chosen archive path is stored, so the same name is reused on
	 * later calls instead of drawing a new random one.
	 */
	private static final String UploadDictionariesFileName = "UploadDictionariesFileName";
	/**
	 * Set to true when the user taps Yes; afterwards handleDictionaries starts the upload without
	 * showing the dialog again.
	 */
	private static final String UploadDictionariesPermissionReceived = "UploadDictionariesPermissionReceived";
	private static DictionaryApplication application;
	private static Activity context;
	/**
	 * Besides enabling log output, true makes uploadDictionaries skip the retry-flag check.
	 */
	private static boolean debug = false;
	/**
	 * Archive path shared by zipDictFiles, which writes it, and uploadZipFile, which sends it; set
	 * in uploadDictionaries before either can run.
	 */
	private static File fileToUpload;
	/**
	 * Dictionary files to zip; filled by handleDictionaries and then narrowed in place to the
	 * names the server returned.
	 */
	private static List<File> files;
	/**
	 * Single static builder reused for the name list; cleared with setLength(0) before each use.
	 */
	private static StringBuilder sb = new StringBuilder();
	/**
	 * Re-entry guard: a call made while this is true returns at once.
	 */
	private static boolean isInProgress = false;
	private static Runnable runnableDoWork = null;
	
	public static String getBaseUrl() {
		return TranslatorPreferences.getString(TranslatorPreferences.DICTIONARY_UPLOAD_URL, "http://dictionary-uploads.example");
	}
	
	public static void uploadDictionaries(final Activity pContext) {
		// The check and set are not synchronized, so the guard only holds for calls made on one
		// thread.
		if(isInProgress) return;
		isInProgress = true;
		context = pContext;
		
		boolean shouldUpload = TranslatorPreferences.getBoolean(ShouldRetryUploadDictionaries, true);
		
		if(debug) log("uploadDictionaries: shouldUpload = " + shouldUpload);
		if(debug || shouldUpload) {
			if(debug) log("uploadDictionaries: isWifi = " + Utilities.isWifiConnected(context));
			// Uploads go ahead only on Wi‑Fi; otherwise the call ends with the retry flag
			// unchanged.
			if(Utilities.isWifiConnected(context)) {
				application = DictionaryManagerActivity.getDictioanryApplication(context);
				String uploadFileName = TranslatorPreferences.getString(UploadDictionariesFileName, null);
				if(debug) log("uploadDictionaries: from prefs: uploadFileName = " + uploadFileName);
				if(Utilities.isEmpty(uploadFileName)){
					// The suffix is (int)(random*90000)+10000, so always five digits from 10000 to
					// 99999; random 0.5 gives all_files_55000.zip inside the dictionary directory.
					uploadFileName = DictionaryApplication.getDictDir() + "/all_files_" + ((int) (Math.random() * 90000) + 10000) + ".zip";
					TranslatorPreferences.saveString(UploadDictionariesFileName, uploadFileName);
					if(debug) log("uploadDictionaries: created name: uploadFileName = " + uploadFileName);
				}

				// Deletes every all_files_*.zip in the dictionary directory before the archive
				// File is built.
				deleteZipFiles();
				
				fileToUpload = new File(uploadFileName);
				
				// When true, the dialog path in handleUploadInProgress owns the upload, and the
				// dictionary scan below is skipped.
				boolean isUploadInProgress = handleUploadInProgress();
				if(debug) log("uploadDictionaries: isUploadInProgress = " + isUploadInProgress);
				
				if(!isUploadInProgress) {
					// handleDictionaries is passed as the callback; any exception is logged to
					// Flurry and not rethrown.
					application.backgroundUpdateDictionaries(new Runnable() {
						public void run() {
							try {
								handleDictionaries();
							} catch (Exception e) {
								Utilities.logExceptionToFlurry("Exception-handleDictionaries", null, e);
								e.printStackTrace();
							}
						}
	    			});
				}
			}
		}
	}

	/**
	 * Returns true only when fileToUpload exists with a nonzero length (File.length() is 0 for a
	 * missing file); in that case it shows the Yes/No dialog whose Yes sends the existing archive
	 * as is, without zipping again.
	 */
	private static boolean handleUploadInProgress() {
		if(debug) log("handleUploadInProgress: fileToUpload.length() = " + fileToUpload.length());
		boolean uploadInProgress = false;
		if(!(fileToUpload == null || fileToUpload.length() <= 0)){
			uploadInProgress = true;
			showUploadRequestAlert(new Runnable() {
				public void run() {
					try {
						uploadZipFile();
					} catch (IOException e) {
						Utilities.logExceptionToFlurry("Exception-uploadFile", null, e);
						e.printStackTrace();
					}
				}
			});			
		}
		return uploadInProgress;
	}

	private static void handleDictionaries() throws IOException {
		
		// Only files whose names match .*\.quickdic directly in the dictionary directory; an
		// unreadable or missing directory yields an empty list.
		files = getDictFiles();
		
		if(files == null || files.size() <= 0) {
			if(debug) log("handleDictionaries: no files found, setting should retry to false");
			// Nothing to share, so the retry flag is turned off and any leftover archive removed.
			TranslatorPreferences.saveBoolean(ShouldRetryUploadDictionaries, false);
			deleteZipFiles();
		}
		else {

			sb.setLength(0);
			for (File file : files) {
				// Each name is followed by a comma, so two files give "a.quickdic,b.quickdic,"
				// with a trailing comma.
				sb.append(file.getName()).append(",");
			}
			
			Utilities.logExceptionToFlurry("DictUploader-available", sb.toString(), null);
			
			if(debug) log("handleDictionaries: available = " + sb);
			
			// The names go into the query string as they are, with no URL encoding.
			String url = getBaseUrl() + "/validatedicts?list=" + sb.toString();
			if(debug) log("handleDictionaries: url = " + url);
			
			String response = HttpManager.getContentFromUrl(url);
			if(debug) log("handleDictionaries: response = " + response);
			
			Utilities.logExceptionToFlurry("DictUploader-to-upload", response, null);
			
			// The reply is read as a comma-separated list of the file names the server wants.
			List<String> dictFileNames = Arrays.asList(response.split(","));
			if(debug) log("handleDictionaries: dictFileNames = " + dictFileNames);
			
			if(dictFileNames == null || dictFileNames.size() <= 0){
				if(debug) log("handleDictionaries: files 0, setting should retry to false");
				TranslatorPreferences.saveBoolean(ShouldRetryUploadDictionaries, false);
				deleteZipFiles();
			}
			else {

				// Uses the iterator's remove so the list can be narrowed while walking it; any
				// file not named in the reply is dropped.
				for (Iterator<File> iterator = files.iterator(); iterator.hasNext();) {
					File f = iterator.next();
					if(!dictFileNames.contains(f.getName())) {
						iterator.remove();
					}
				}
				
				if(debug) log("handleDictionaries: files.size() = " + files.size());
				if(files.size() <= 0) {
					if(debug) log("handleDictionaries: files 0, setting should retry to false");
					TranslatorPreferences.saveBoolean(ShouldRetryUploadDictionaries, false);
					deleteZipFiles();
				}
				else {
					boolean receivedPermission = TranslatorPreferences.getBoolean(UploadDictionariesPermissionReceived, false);
					if(debug) log("handleDictionaries: receivedPermission = " + receivedPermission);					
					// With permission already stored the work starts straight away; otherwise it
					// waits for Yes in the dialog.
					if(receivedPermission) {
						GfAsyncTask.execute(getRunnableDoWork());						
					}
					else {
						showUploadRequestAlert(getRunnableDoWork());						
					}
				}
				
			}
			
		}
		
	}

	/**
	 * Lazily creates one shared Runnable and returns the same instance on every later call;
	 * synchronized so two threads cannot each create one.
	 */
	private static synchronized Runnable getRunnableDoWork() {
		if(runnableDoWork != null) return runnableDoWork;
		runnableDoWork = new Runnable() {
			public void run() {
				try {
					DictionaryUploader.doWork();
				} catch (Exception e) {
					Utilities.logExceptionToFlurry("Uploader-Exception-doWork", null, e);
					e.printStackTrace();
				}
			}
		}; 
		return runnableDoWork;
	}

	/**
	 * The dialog is built on the calling thread but shown via runOnUiThread, because
	 * handleDictionaries runs in the background; context must already be set by
	 * uploadDictionaries.
	 */
	private static void showUploadRequestAlert(final Runnable runnableIfYes) {
		
		String message = "Would you like to share offline dictionaries? Check Upload charges before confirming. Thank you!";
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(context);
	    alert
	    .setMessage(Html.fromHtml(message))
	    .setCancelable(true)
	    .setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						FlurryAgent.logEvent("DictUploader-no");
						if(debug) log("handleDictionaries: user rejected, setting should retry to false");
						// No turns the retry flag off and removes archives, so later calls skip
						// the whole upload.
						deleteZipFiles();
						TranslatorPreferences.saveBoolean(ShouldRetryUploadDictionaries, false);
						dialog.dismiss();
					}
				})
		.setNeutralButton("Ask Later",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Ask Later changes no preference, so the next uploadDictionaries call
						// asks again.
						FlurryAgent.logEvent("DictUploader-ask-later");
						dialog.dismiss();
					}
				})
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						FlurryAgent.logEvent("DictUploader-yes");
						TranslatorPreferences.saveBoolean(UploadDictionariesPermissionReceived, true);
						// The work runs through GfAsyncTask, keeping network and file I/O off the
						// click handler.
						GfAsyncTask.execute(runnableIfYes);						
						dialog.dismiss();
					}
				});
		
	    context.runOnUiThread(new Runnable() {
			public void run() {
				try{
					alert.create().show();					
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	    

	}

	/**
	 * Zipping must finish before the upload, since uploadZipFile sends whatever fileToUpload
	 * holds.
	 */
	private static void doWork() throws IOException {
		
		zipDictFiles();
		
		uploadZipFile();
	}

	/**
	 * Overwrites fileToUpload with one entry per file in files, named by the bare file name with
	 * no directory.
	 */
	private static void zipDictFiles() throws IOException {
		
		final int BUFFER_SIZE = 8192;

        // ZIP
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fileToUpload)));
        
        try{
	        byte data[] = new byte[BUFFER_SIZE];
	        
	        for (File file : files) {
	            FileInputStream fi = new FileInputStream(file);
	            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
	            try {
	                ZipEntry entry = new ZipEntry(file.getName());
	                out.putNextEntry(entry);
	                int count;
	                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
	                    out.write(data, 0, count);
	                }
	            } finally {
	                // Each input stream is closed in its own finally so a read error does not
	                // leave it open; the outer finally closes the zip, which writes its directory.
	                origin.close();
	            }
	        }
		}
		finally{
        	out.close();
		}
        
        if(debug) log("zip: file.length = " + fileToUpload.length());
	}

	private static void uploadZipFile() throws IOException {
        
        String url_to_get_url = getBaseUrl() + "/upload_url";
        // Two steps: first the server returns the URL to post to, then the archive is posted
        // there.
        String url = HttpManager.getContentFromUrl(url_to_get_url);
        if(debug)  log("uploadFile: upload url fetched = " + url);

        // Now upload file
        
        if(debug) log("uploadFile: starting: fileToUpload.length() = " + fileToUpload.length());

        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        // Multipart form with a "name" text field carrying the archive's file name and a "file"
        // part carrying its bytes.
        entityBuilder.addTextBody("name", fileToUpload.getName());
        entityBuilder.addBinaryBody("file", fileToUpload);
        HttpPost post = new HttpPost(url);
        post.setEntity(entityBuilder.build());
        
        HttpClient httpclient = HttpManager.getThreadSafeClient();
        HttpResponse response = httpclient.execute(post);

        int statusCode = response.getStatusLine().getStatusCode();
        // Reads the whole response body, used only for logging and the failure report.
        String statusMessage = EntityUtils.toString(response.getEntity());
        
        if(debug) log("uploadFile: statusCode = " + statusCode);
        if(debug) log("uploadFile: statusMessage = " + statusMessage);
		
        // On any status other than 200 the retry flag stays as it was, so an enabled flag lets a
        // later call try again.
        if(statusCode != HttpStatus.SC_OK) {
        	Utilities.logExceptionToFlurry("DictUploader-failed", statusMessage, null);
        }
        else {
        	if(debug) log("handleDictionaries: done uploading, setting should retry to false");
			TranslatorPreferences.saveBoolean(ShouldRetryUploadDictionaries, false);
			deleteZipFiles();
        }
	}
	
	private static List<File> getDictFiles() {
		return getFiles(DictionaryApplication.getDictDir(), ".*\\.quickdic");
	}
	
	private static void deleteZipFiles() {
		List<File> files = getFiles(DictionaryApplication.getDictDir(), "all_files_.*\\.zip");
		for (File file : files) {
			boolean isDeleted = file.delete();
			if(!isDeleted) System.err.println("Can't remove " + file.getAbsolutePath());
		}
	}
	
	/**
	 * Matches the regex against each whole file name in folder, not subfolders, and returns a new
	 * mutable list.
	 */
	private static List<File> getFiles(File folder, final String filter) {
			File[] files = folder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.matches(filter);
				}
			});
			// listFiles returns null when the folder is missing or unreadable
			if(files == null) return new ArrayList<File>();
			return new ArrayList<File>(Arrays.asList(files));
	}
	
	private static void log(String msg){
		System.err.println("##### DictionaryUploader: " + msg);	
	}
	
}
