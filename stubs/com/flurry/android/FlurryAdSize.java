// Stand-in for the Flurry ads SDK banner sizes (com.flurry.android.FlurryAdSize).
package com.flurry.android;

public enum FlurryAdSize
{
	BANNER_TOP
}
