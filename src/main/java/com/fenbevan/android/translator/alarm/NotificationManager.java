/*
 * Replaces the app's notifications with one word-of-the-day notification when the preference
 * allows it. refreshNotifications first cancels everything the app has posted; then, if enabled,
 * showNotification fetches the current word, fills the custom layout and posts it with a tap
 * intent that opens MainActivity.
 */
package com.fenbevan.android.translator.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.Utilities;
import com.fenbevan.android.wotd.Word;
import com.fenbevan.android.wotd.WordManager;

public class NotificationManager
{

	public static void refreshNotifications(final Context context)
	{
		// Cancelling first means a disabled preference or a null word leaves no notification at
		// all.
		clearAllNotifications(context);
		if ( Preferences.isWotdNotificationEnabled(context)) 
			showNotification(context);
	}
	
	private static void clearAllNotifications(final Context context)
	{
		final android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	
	private static void showNotification(final Context context)
	{
		Utilities.setAppVersionInfo(context); 
		final RemoteViews contentView = new RemoteViews( context.getPackageName(), R.layout.notification);
		final Word word = WordManager.getWord(context) ; 
		// With no word nothing is posted, and the earlier cancel has already removed the old
		// notification.
		if ( word == null) 
			return ; 
		
		contentView.setTextViewText(R.id.fnWord, word.getLangFromWord());
		contentView.setTextViewText(R.id.fnWordType, "(" + word.wordType + ")");
		contentView.setTextViewText(R.id.enWord, word.getLangToWord());
		contentView.setTextViewText(R.id.fnPhrase, word.getLangFromPhrase());

		final int icon = R.drawable.icon;
		final CharSequence tickerText =  word.getLangFromWord() ; 
		final long when = System.currentTimeMillis();

		final Notification notification = new Notification(icon, tickerText, when);
		// Unless the keep preference is set, tapping the notification dismisses it.
		if ( ! Preferences.isWotdNotificationKeep(context)) { 
			notification.flags = Notification.FLAG_AUTO_CANCEL ; 
		}
		notification.contentView = contentView;
		// Replaces the icon passed to the constructor.
		notification.icon = R.drawable.translator_notification_icon ; 

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("wotd-fragment", true) ; 
		notificationIntent.putExtra(Intent.EXTRA_TEXT, "notification-widget"); 
		// SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front, clearing
		// activities above it, rather than starting another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | 
		Intent.FLAG_ACTIVITY_CLEAR_TOP) ; 
		
		// The time-based id serves as both request code and notification id, so each posting gets
		// its own PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras if one already matches.
		int notificationId = getNotificationId(); 
		notification.contentIntent = PendingIntent.getActivity(context,
				notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		final android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notificationId, notification); 
	}
	
	private static int getNotificationId()
	{
		return (int)(System.currentTimeMillis() - 1294000000); 
	}
}
