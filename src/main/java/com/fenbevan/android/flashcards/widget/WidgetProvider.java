/*
 * Refreshes every home-screen widget instance being updated. Each gets a list bound to
 * UpdateWidgetService, with its own id in the intent, and an empty-state view. Then all the lists
 * are told to reload.
 */
package com.fenbevan.android.flashcards.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.fenbevan.android.translator.R;

/**
 * The word of the day home-screen widget: a list whose rows UpdateWidgetService hands out. On
 * every update (res/xml/widget_info.xml sets it hourly) the rows are loaded again, so a new day or
 * a pair changed on the word of the day screen shows up.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)

public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// appWidgetIds holds only the instances being updated; an empty array updates none.
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, UpdateWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The data makes each widget's intent distinct, so each gets its own factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setRemoteAdapter(R.id.widgetList, intent);
			// widgetEmpty shows in place of the list while the factory reports no rows, as when no
			// word could be loaded.
			views.setEmptyView(R.id.widgetList, R.id.widgetEmpty);

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// Has each factory's onDataSetChanged load the word again.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetList);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
