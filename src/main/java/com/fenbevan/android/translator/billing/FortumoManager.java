/*
 * Holds a fixed request code and a package-private entry point taking an activity.
 */
package com.fenbevan.android.translator.billing;

import android.app.Activity;

public class FortumoManager
{

	public static final int FORTUMO_REQUEST_CODE = 2347;

	static void getPaidAppInAppNook(final Activity activity)
	{
	
	}

}
