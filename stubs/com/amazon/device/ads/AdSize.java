// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdSize): the banner sizes the app
// asks for.
package com.amazon.device.ads;

public final class AdSize
{
	/**
	 * These sizes carry no width or height here, unlike the SDK's.
	 */
	public static final AdSize SIZE_AUTO = new AdSize();
	public static final AdSize SIZE_300x50 = new AdSize();
	public static final AdSize SIZE_320x50 = new AdSize();
	public static final AdSize SIZE_728x90 = new AdSize();
	public static final AdSize SIZE_1024x50 = new AdSize();

	private AdSize()
	{
	}
}
