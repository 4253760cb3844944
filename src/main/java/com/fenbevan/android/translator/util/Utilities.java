/*
 * Holds static helpers used throughout the app. setAppVersionInfo fills PACKAGE_NAME and
 * APP_VERSION_NAME, which isAmazonInstall, getAppInstallUri and getAppInfoString read, so it must
 * run first. The rest are network checks, Flurry events logged through one shared map, alert
 * dialogs, an email chooser, and screenshots saved in the folder given by getRootDir.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.kiip.App;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utilities {
	/**
	 * Empty until setAppVersionInfo runs.
	 */
	public static String PACKAGE_NAME = "";
	public static String APP_VERSION_NAME = "";
	private static final String AMAZON_INSTALLER = "com.amazon.venezia";

	/**
	 * Shared by all events: each event clears it, fills it and logs it.
	 */
	public static Map<String, String> flurryMap = new HashMap<String, String>();

	/**
	 * If the lookup fails, the trace is printed and APP_VERSION_NAME keeps its earlier value.
	 */
	public static void setAppVersionInfo(Context context) {
		PACKAGE_NAME = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			APP_VERSION_NAME = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isEmpty(String text) {
		// Whitespace counts as empty, so "  " returns true.
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Counts only a network that is connected now, not one that is still connecting.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requires the active network to be Wi-Fi; Wi-Fi that is on but not the active network
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void logExceptionToFlurry(String eventName, String value, Exception e) {
		// Cleared first, so no key from an earlier event is carried into this one.
		flurryMap.clear();
		// Concatenation turns a null value into the text "null" rather than failing.
		flurryMap.put("value", "" + value);
		flurryMap.put("exception", "" + e);
		FlurryAgent.logEvent(eventName, flurryMap);
	}

	/**
	 * A message with an OK button; a link, when given, adds a button that opens it.
	 */
	public static void showAlert(final Activity activity, String message, final Uri link) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The OK button has no listener, so tapping it only closes the dialog.
		builder.setMessage(message).setCancelable(true).setPositiveButton(android.R.string.ok, null);
		if (link != null) {
			// The extra button exists only when there is a link to open.
			builder.setNeutralButton("Open", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, link));
				}
			});
		}
		builder.create().show();
	}

	public static void showAlertOnUiThread(final Activity activity, final String message, final Uri link) {
		// Lets background code show an alert; the dialog itself is built on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showAlert(activity, message, link);
			}
		});
	}

	/**
	 * The folder for downloaded audio; null when there is no storage to write to.
	 */
	public static File getRootDir() {
		Context context = App.getAppContext();
		// getExternalFilesDir returns null when external storage is not available.
		File dir = (context == null) ? null : context.getExternalFilesDir(null);
		// Creates the folder when it is missing; returns null if it still cannot be made.
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			return null;
		}
		return dir;
	}

	/**
	 * The offline dictionary settings are a PreferenceFragment, which needs API 11.
	 */
	public static boolean isOfflineDictionarySupported() {
		// Honeycomb is API 11.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static void sendEmail(Activity activity, String to, String subject, String body, Uri attachment) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This MIME type narrows the chooser to email apps.
		intent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array of addresses, here holding just one.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (attachment != null) {
			intent.putExtra(Intent.EXTRA_STREAM, attachment);
		}
		// The chooser's title is the subject.
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	public static boolean isAmazonInstall() {
		Context context = App.getAppContext();
		// Depends on PACKAGE_NAME having been set; without it the installer lookup has no package
		// to ask about.
		return context != null && AMAZON_INSTALLER.equals(context.getPackageManager().getInstallerPackageName(PACKAGE_NAME));
	}

	/**
	 * The store page of this app, or of the pro app when pro is true, in the store it came from.
	 */
	public static Uri getAppInstallUri(boolean pro) {
		String packageName = pro ? "com.fenbevan.android.translator.enes.b" : PACKAGE_NAME;
		// Uses the store link form of the store the app was installed from.
		return Uri.parse((isAmazonInstall() ? "amzn://apps/android?p=" : "market://details?id=") + packageName);
	}

	/**
	 * The date n days from today, n being 0 or less, as the words of the day store it.
	 */
	public static String getDateNDaysAgoString(int n) {
		Calendar calendar = Calendar.getInstance();
		// Adding a negative count goes back in time, so n = -1 gives yesterday.
		calendar.add(Calendar.DAY_OF_YEAR, n);
		// Locale.US keeps the digits ASCII whatever the device's language.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	public static String getAppInfoString() {
		// One line each for the app, the Android release and API level, the device, and the
		// locale.
		return "App: " + PACKAGE_NAME + " " + APP_VERSION_NAME + "\nAndroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT
				+ ")\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nLocale: " + Locale.getDefault();
	}

	/**
	 * A PNG of the activity's screen in the root folder, or null when it cannot be written.
	 */
	public static Uri takeScreenshot(Activity activity) {
		File dir = getRootDir();
		// The root view covers the whole window, so the picture includes any system bars the
		// window draws.
		View view = activity.getWindow().getDecorView().getRootView();
		// A view that has not been laid out yet has width or height 0, and no bitmap can be made
		// from it.
		if (dir == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new android.graphics.Canvas(bitmap));
			// Uses a fixed file name, so each screenshot replaces the previous one.
			File file = new File(dir, "screenshot.png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the result.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
