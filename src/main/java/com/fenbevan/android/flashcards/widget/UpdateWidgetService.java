/*
 * Bound service that supplies the widget's collection views, handing each request a fresh
 * WidgetRemoteViewsFactory built from the application context and the request intent.
 */
package com.fenbevan.android.flashcards.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

/**
 * Service that provides the views factory for the widget.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)

public class UpdateWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
