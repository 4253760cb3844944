// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest): an ad request and
// its builder. No request reaches an ad server, so the targeting data is not kept.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest
{
	private AdRequest()
	{
	}

	public static final class Builder
	{
		public Builder setLocation(Location location)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
