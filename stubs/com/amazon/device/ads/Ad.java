// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.Ad), which is not served:
// the ad object that the ad listeners are handed.
package com.amazon.device.ads;

public interface Ad
{
}
