// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdRegistration): the app-wide
// settings. There is no ad server to register with, so they are not kept.
package com.amazon.device.ads;

public final class AdRegistration
{
	private AdRegistration()
	{
	}

	public static void setAppKey(String appKey)
	{
	}

	public static void enableLogging(boolean enable)
	{
	}

	public static void enableTesting(boolean enable)
	{
	}
}
