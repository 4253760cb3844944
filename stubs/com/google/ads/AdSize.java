// Stand-in for the older Google AdMob SDK (com.google.ads.AdSize), which is not served: the banner
// size that mediation passes to a custom event. The app's custom events ignore it.
package com.google.ads;

public final class AdSize
{
	private AdSize()
	{
	}
}
