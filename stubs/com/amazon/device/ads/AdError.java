// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdError): why an ad did not load.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError
{
	public enum ErrorCode
	{
		/**
		 * Only NO_FILL exists here; the SDK's ErrorCode also has values such as NETWORK_ERROR.
		 */
		NO_FILL
	}

	private final ErrorCode code;
	private final String message;

	AdError(ErrorCode code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public ErrorCode getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * There is no ad service here: a request is taken, and its failure is reported to the
	 * listener later, on the main thread.
	 */
	static boolean reportNoFill(final AdListener listener, final Ad ad)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				if (listener != null) {
					listener.onAdFailedToLoad(ad, new AdError(ErrorCode.NO_FILL, "No ad available"));
				}
			}
		});
		return true;
	}
}
