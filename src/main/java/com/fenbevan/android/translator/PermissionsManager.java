package com.fenbevan.android.translator;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fenbevan.android.translator.util.SMSHelper;
import com.fenbevan.android.translator.util.Utilities;

public class PermissionsManager {
	/**
	 * These codes must match the cases in onRequestPermissionsResult. The location code has no
	 * case, so its result is ignored.
	 */
	public final static int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 77;
	public final static int MY_PERMISSIONS_REQUEST_LOCATION = 78;
	public final static int MY_PERMISSIONS_REQUEST_READ_SMS = 76;
	
	public static void requestSMSPermission(Activity activity) {
		String permission = Manifest.permission.READ_SMS;
		checkPermission(activity, permission, MY_PERMISSIONS_REQUEST_READ_SMS);
	}
	
	public static void requestLocationPermission(Activity activity) {
		String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
		checkPermission(activity, permission, MY_PERMISSIONS_REQUEST_LOCATION);
	}


	public static boolean requestStoragePermission(Activity activity) {
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		return checkPermission(activity, permission, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
	}
	
	/**
	 * Returns true only when the permission is already granted. Otherwise any request finishes
	 * asynchronously and this returns false, so the caller has to try again after the user
	 * answers.
	 */
	public static boolean checkPermission(Activity activity, String permission, int myPermissionsRequestId) {
		boolean granted = true;
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (! ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(activity, new String[] {
						permission
					},
					myPermissionsRequestId);
			}
			granted = false;
		}
		else {
			granted = true;
		}
		return granted;
	}
	

	/**
	 * Codes without a case get no handling.
	 */
	public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults,
			Activity activity, Main main) {
		switch (requestCode) {

			// A grant needs no follow-up here; the feature that asked must be used again.
			case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, nothing more to do

				} else {

					// permission denied, tell the user what will not work
					String message = "Storage permission is required for voice, and offline dictionary and flashcards to work";
					Utilities.showAlert(activity, message, null);
				}
				return;
			}
			
			case MY_PERMISSIONS_REQUEST_READ_SMS: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, read the SMS
					SMSHelper.getSMS(activity, main);
				} else {
					// permission denied, tell the user what will not work
					String message = "To translate SMS, the app needs permission to read SMS.";
					Utilities.showAlert(activity, message, null);
				}
				return;
			}
		}
	}
}
