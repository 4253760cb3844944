/*
 * Turns the alarm broadcast into a service start and returns at once, keeping the slow work out of
 * onReceive.
 */
package com.fenbevan.android.translator.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the daily alarm set by AlarmService.startAlarm. The word is fetched and the
 * notification posted by AlarmService, an IntentService, on its own worker thread.
 */
public class OnAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, AlarmService.class));
	}
}
