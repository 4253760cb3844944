/*
 * Routes a user toward the paid upgrade: showUpgradeAlert offers a cancelable dialog whose upgrade
 * button calls getPaidApp with the purchase flow requested, and getPaidApp picks Amazon in-app
 * purchase, Android in-app purchase or the Android market listing. Both dialog buttons log a
 * Flurry event before acting.
 */
package com.fenbevan.android.translator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.billing.amazon.AmazonIapImpl;
import com.fenbevan.android.translator.util.Utilities;

public class BillingHelper
{

	/**
	 * 
	 * @param activity
	 * @param message
	 *           - optional message
	 */
	public static void showUpgradeAlert(final Activity activity, String message, final boolean showInAppUpgrade)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(true)
				.setPositiveButton(activity.getString (R.string.upgrade), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
					   FlurryAgent.logEvent("upgrade-yes") ; 
						// showPurchaseFlow is forced true here, so on an Amazon install the Amazon
						// purchase path always wins.
						getPaidApp(showInAppUpgrade, activity, true);
					}
				}).setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
					   FlurryAgent.logEvent("upgrade-no") ; 
						dialog.dismiss();
					}
				});
		final AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 *
	 * @param showInAppUpgrade
	 *           - true will show in-app purchase for free version.
	 */
	public static void getPaidApp(final boolean showInAppUpgrade, final Activity activity, final boolean showPurchaseFlow)
	{
		// Amazon is chosen only when a purchase flow is requested; with showPurchaseFlow false an
		// Amazon install falls through to the Android branches.
		if (Utilities.isAmazonInstall() && showPurchaseFlow) {
			new AmazonIapImpl().setupIAPOnCreate(activity);
		} else if (showInAppUpgrade) {
			AndroidIAPListener.getInAppPurchaseAndroid(activity, showPurchaseFlow);
		} else {
			AndroidIAPListener.getPaidAppAndroidMarket(activity);
		}
	}

}
