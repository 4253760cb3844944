// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdProperties): what a loaded ad
// reports about itself. The stand-in never loads an ad, so it never hands one out.
package com.amazon.device.ads;

public interface AdProperties
{
	/**
	 * AdType has no constants here, unlike the SDK's.
	 */
	enum AdType
	{
	}

	AdType getAdType();
}
