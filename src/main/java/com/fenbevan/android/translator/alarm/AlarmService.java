/*
 * Schedules and cancels a daily wake-up alarm aimed at OnAlarmReceiver, set near nine each
 * morning; handling an intent fetches a word through WordManager, then rebuilds the notification.
 * stopAlarm uses the same component and request code 0 so its PendingIntent matches the one
 * startAlarm set.
 */
package com.fenbevan.android.translator.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenbevan.android.wotd.WordManager;

import java.util.Calendar;
import java.util.Random;

public class AlarmService extends IntentService
{

	private static Random randomGenerator = new Random();

	public AlarmService()
	{
		super("Translator") ; 
	}

	public static void startAlarm( final Context context)
	{
		final Calendar calendar = Calendar.getInstance() ; 
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ; 
		// From 9:00 on, today's slot has passed, so the first alarm moves to tomorrow; at 10:30 it
		// lands next morning, at 7:00 it stays today.
		if ( h >= 9) { 
			calendar.add(Calendar.DAY_OF_YEAR, 1) ;
		}
		final Intent intent = new Intent(context, OnAlarmReceiver.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ; 
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, 0, intent , 0);

		long interval = AlarmManager.INTERVAL_DAY ; // one day interval. 
		// Even current milliseconds give 8:59 and odd ones 9:00 to 9:02, as nextInt(3) returns 0
		// to 2; seconds then fall in 0 to 58.
		if ( System.currentTimeMillis() % 2 == 0) {
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 59);
		}
		else { 
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, randomGenerator.nextInt(3));
		}
		calendar.set(Calendar.SECOND, randomGenerator.nextInt(59)); 
		final AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent) ;
	}

	public static void stopAlarm(final Context context)
	{
		final Intent intent = new Intent(context, OnAlarmReceiver.class);
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, 0, intent , 0);
		final AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(pendingIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		WordManager.getWord(this); 
		NotificationManager.refreshNotifications(this); 
	}
	
}
