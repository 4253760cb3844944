/*
 * Counts each SMS request in preferences, starts a timed Flurry event "sms", and then either
 * alerts about the paid app or shows a dialog of inbox message bodies. getSMS stores the activity
 * and Main in static fields that handleMarshMellowOrNewer and getSMSWorker read later, so it must
 * run first. On Android M and newer, READ_SMS is checked first. Without it, the request goes to
 * PermissionsManager and this call shows no dialog. Picking a body hands it to Main for
 * translation, and picking or cancelling ends the timed event.
 */
package com.fenbevan.android.translator.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.PermissionsManager;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.kiip.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads up to a few SMS inbox bodies and lets the user pick one to translate. The feature runs
 * only in the package "com.fenbevan.android.translator.enes.b"; every other package gets an alert
 * instead.
 */
public class SMSHelper {

	private static Activity _activity;
	private static Main _main;
	public static final String SMS_USAGE_COUNT = "smsUsageCount";

	public static void getSMS(Activity activity, Main main) {

        _main = main;
        _activity = activity;

        // The default of 1 means the first call logs a count of 1 and stores 2, so the logged
        // value is always the count before this request.
        int usageCountSMS = TranslatorPreferences
                .getInt(SMS_USAGE_COUNT, 1);

        // increase the sms usage count
        TranslatorPreferences.saveInt(SMS_USAGE_COUNT, usageCountSMS + 1);

        // flurryMap is a shared static map that other events reuse, so it is cleared before these
        // keys are added.
        Utilities.flurryMap.clear();
        Utilities.flurryMap.put("package", Utilities.PACKAGE_NAME);
        Utilities.flurryMap.put("build", "" + android.os.Build.VERSION.SDK_INT);
        Utilities.flurryMap.put("sms-usage-count", "" + usageCountSMS);
        // The true flag makes this a timed event, which ends in the click or cancel listener built
        // by getSMSWorker.
        FlurryAgent.logEvent("sms", Utilities.flurryMap, true);

		if (!Utilities.PACKAGE_NAME
				.equals("com.fenbevan.android.translator.enes.b")) {

			String message = "SMS Translation feature is available on 'Talking Translator Pro' from App store!";

			Utilities
					.showAlertOnUiThread(activity, message,
							Utilities.getAppInstallUri(true));
		} else {

			// runtime permissions are needed on Marshmallow and newer
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				handleMarshMellowOrNewer();

			} else {

				getSMSWorker();
			}
		}
	}

	private static void handleMarshMellowOrNewer() {
		
		int permissionCheck = ContextCompat.checkSelfPermission(App.getAppContext(),
		        Manifest.permission.READ_SMS);		
		if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {		    

			getSMSWorker();
			
		} else {			
			
			PermissionsManager.requestSMSPermission(_activity);
		}
	}
	
	private static void getSMSWorker() {
		
		List<String> items;
		try {
			// Any exception while querying the inbox leaves an empty list instead of ending the
			// flow.
			items = readInboxSMSBody(App.getAppContext(), 15);
		} catch (Exception e) {
			items = new ArrayList<String>();
			e.printStackTrace();
		}

		// The placeholder becomes a pickable item, so choosing it sends the placeholder text
		// itself to translation.
		if (items.size() == 0) {
			items.add(_main.getString(R.string.message_sms_no_found));
		}

		final String[] array = items.toArray(new String[0]);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
                _activity);

		builder.setTitle(_main
                .getString(R.string.message_pick_message));

		builder.setItems(array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
								
				String text = array[item];
				
				Utilities.flurryMap.clear();
				FlurryAgent.endTimedEvent("sms", Utilities.flurryMap);

                _main.setSourceText(text);
                _main.performTranslation();

				dialog.dismiss();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				Utilities.flurryMap.clear();
				Utilities.flurryMap.put("cancelled", "true");
				FlurryAgent.endTimedEvent("sms", Utilities.flurryMap);
			}
		});

		final AlertDialog alert = builder.create();

		alert.show();
	}

	private static List<String> readInboxSMSBody(Context context, int limit) {

		final Cursor c = context.getContentResolver().query(
				Uri.parse("content://sms/inbox"), null, null, null, null);
		final List<String> messages = new ArrayList<String>();

		while (c.moveToNext()) {
			messages.add(c.getString(c.getColumnIndex("body")));
			// The check runs after each add, so a limit of 15 stops at 16 bodies; an inbox with
			// fewer rows simply ends the loop.
			if (messages.size() > limit) {
				break;
			}
		}

		c.close();

		return messages;
	}
}
