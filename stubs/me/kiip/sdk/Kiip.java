// Stand-in for the Kiip rewards SDK (me.kiip.sdk.Kiip), which is not served. There is no rewards
// service: init only makes the instance that the app then sets as the shared one.
package me.kiip.sdk;

import android.content.Context;

public class Kiip
{
	private static Kiip instance;

	private Kiip()
	{
	}

	public static Kiip init(Context context, String appKey, String appSecret)
	{
		return new Kiip();
	}

	public static void setInstance(Kiip kiip)
	{
		instance = kiip;
	}
}
