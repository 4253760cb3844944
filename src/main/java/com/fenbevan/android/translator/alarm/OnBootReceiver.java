/*
 * On any broadcast it receives, re-creates the daily word alarm, but only when word-of-the-day
 * notifications are enabled in preferences.
 */
package com.fenbevan.android.translator.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbevan.android.translator.util.Preferences;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ( Preferences.isWotdNotificationEnabled(context)) 
			AlarmService.startAlarm(context);
	}
}
