// Stand-in for the Play in-app billing helper's result (IabResult of the billing helper classes),
// which are not part of the sources: the response code of one billing operation and its message.
package com.fenbevan.android.translator.billing.android.util;

public class IabResult
{
	private final int response;
	private final String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
