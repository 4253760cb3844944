// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which is not served.
// It has only the members the app calls; there is no analytics service, so events are dropped.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent
{
	private FlurryAgent()
	{
	}

	public static void init(Context context, String apiKey)
	{
	}

	public static void logEvent(String eventId)
	{
	}

	public static void logEvent(String eventId, boolean timed)
	{
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
	}

	public static void endTimedEvent(String eventId)
	{
	}

	public static void endTimedEvent(String eventId, Map<String, String> parameters)
	{
	}
}
