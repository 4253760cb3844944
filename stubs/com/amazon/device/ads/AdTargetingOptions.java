// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdTargetingOptions): targeting
// data sent with an ad request. No request is sent, so nothing is kept.
package com.amazon.device.ads;

public class AdTargetingOptions
{
	public void enableGeoLocation(boolean enable)
	{
	}
}
