/*
 * Runs the in-app purchase flow for one pro product through an IabHelper and records ownership in
 * TranslatorPreferences. getInAppPurchaseAndroid and consumeItem each build a new helper, start
 * its setup, and then query the inventory. In getInAppPurchaseAndroid, the inventory listener
 * either records an existing purchase or, when asked to, launches the purchase flow, whose
 * listener records a completed purchase. consumeItem consumes an owned purchase instead. All state
 * is static, so the activity, helper and purchase-flow flag are shared by every caller and by the
 * callbacks, and the most recent call wins.
 */
package com.fenbevan.android.translator.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenbevan.android.translator.billing.android.util.IabHelper;
import com.fenbevan.android.translator.billing.android.util.IabResult;
import com.fenbevan.android.translator.billing.android.util.Inventory;
import com.fenbevan.android.translator.billing.android.util.Purchase;
import com.fenbevan.android.translator.util.TranslatorPreferences;

public class AndroidIAPListener { 
	/**
	 * Request code passed to launchPurchaseFlow, identifying the purchase flow's result when it
	 * returns to the activity.
	 */
	public final static int RC_REQUEST = 10001;
	/**
	 * Set by each entry point before the helper is built; getBase64EncodedPublicKey and the
	 * listeners read it, so it must be assigned before any of them run.
	 */
	private static Activity _activity;
	
	/**
	 * Read only by mGotInventoryListener. False means check and record ownership only; true also
	 * starts a purchase when the product is not owned.
	 */
	private static boolean _showPurchaseFlow;
	/**
	 * Product id looked up in the inventory, requested in the purchase flow and matched in the
	 * purchase callback.
	 */
	private static String SKU_PRO = "translator.es";
	/**
	 * Sent with every launched purchase and compared against the purchase's payload in
	 * verifyDeveloperPayload. A purchase counts only when the two match exactly.
	 */
	static String payload = "YOUR_DEVELOPER_PAYLOAD";

	// The helper object
	public static IabHelper mHelper = null;

	/**
	 * Package id of the separate paid app, used to build both store links below.
	 */
	public final static String PAID_PACKAGE = "com.fenbevan.android.translator.enes.b";
	private static String MARKET_URL = "market://details?id=" + PAID_PACKAGE;
	private static String BROWSER_URL = "https://play.google.com/store/apps/details?id=" + PAID_PACKAGE;

	/**
	 * Opens the paid app's store listing. It tries the market: URI first and reuses the same
	 * intent with the web URL when no activity handles that scheme.
	 */
	public static void getPaidAppAndroidMarket(Activity main) {
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);

		marketLaunch.setData(Uri.parse(MARKET_URL));

		try {
			// ActivityNotFoundException is the only exception that triggers the fallback; any
			// other exception from this call propagates to the caller.
			main.startActivity(marketLaunch);
		} catch (ActivityNotFoundException anfe) {
			// No market app installed; fall back to the browser
			marketLaunch.setData(Uri.parse(BROWSER_URL));
			try {
				// If the browser launch also fails, the error is only printed, so the caller gets
				// no signal that nothing opened.
				main.startActivity(marketLaunch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Builds a fresh helper and, once setup finishes, consumes the pro purchase if the inventory
	 * holds one. The inline listener below does not read _showPurchaseFlow; setting it to true
	 * here matters only if mGotInventoryListener runs before another call resets it.
	 */
	public static void consumeItem(Activity p_main) {
		_activity = p_main;
		_showPurchaseFlow = true;

		// Replaces whichever helper an earlier call left in mHelper. The callbacks read the field,
		// so they act on the newest helper.
		mHelper = new IabHelper(_activity, getBase64EncodedPublicKey());
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(final IabResult result) {
				if (!result.isSuccess()) {
					// Setup failed; the inventory query is attempted anyway
				}

				// Only exceptions thrown synchronously by queryInventoryAsync are caught here.
				// Failures reported through the callback are handled inside the listener.
				try {
					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							// A failed query ends the attempt silently; nothing is consumed and
							// the user sees no message.
							if (result.isFailure()) {
								return;
							}
							else if (inventory.hasPurchase(SKU_PRO)) {
								// The consume outcome is delivered to mConsumeFinishedListener.
								mHelper.consumeAsync(inventory.getPurchase(SKU_PRO), mConsumeFinishedListener);
							}
						}
					});
				} catch (final Exception e) {
					// The Toast has its own try, so a failure to show it is printed and does not
					// hide the original exception, which is printed after it.
					try {
						Toast.makeText(_activity, "Problem processing purchase request. Please try again.", Toast.LENGTH_LONG).show();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts an ownership check. With showPurchaseFlow false it only records an existing purchase;
	 * with true it also launches the purchase flow when the product is not owned. Results arrive
	 * asynchronously through mGotInventoryListener.
	 */
	public static void getInAppPurchaseAndroid(Activity p_main, boolean showPurchaseFlow) {
		_activity = p_main;
		_showPurchaseFlow = showPurchaseFlow;

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(_activity, getBase64EncodedPublicKey());

		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Setup failed; the inventory query is attempted anyway
				}

				// Now, let's get an inventory of stuff we own.
				try {
					// The query is issued even after a failed setup, so the result check in
					// mGotInventoryListener is what stops further steps in that case.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (final Exception e) {
					try {
						Toast.makeText(_activity, "Problem processing purchase request. Please try again.", Toast.LENGTH_LONG).show();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Decides between recording ownership and launching a purchase. A failed query returns
		// without either, so the preference stays as it was.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				return;
			}

			// getPurchase yields null when the product is not owned, hence the null check before
			// payload verification.
			Purchase premiumPurchase = inventory.getPurchase(SKU_PRO);
			// Ownership needs both an existing purchase and a matching payload. For example, an
			// owned purchase carrying a different payload gives isPro false and is treated like no
			// purchase, so it can lead to a new purchase flow.
			boolean isPro = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

			if (isPro) {
				// The flag is persisted here. The message tells the user a restart is needed, so
				// other code presumably reads it at startup.
				TranslatorPreferences.setPurchased();
				Toast.makeText(_activity, "Upgrade successful. Please restart the app for all pro features to take effect.", Toast.LENGTH_LONG).show();
			} else if (_showPurchaseFlow) {
				// The payload sent here is the value verifyDeveloperPayload later expects back.
				mHelper.launchPurchaseFlow(_activity, SKU_PRO, RC_REQUEST, mPurchaseFinishedListener, payload);
			}
		}
	};

	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Records the purchase only when the flow succeeded, the payload matches and the SKU is
		// the pro product. Any other outcome returns without recording anything or notifying the
		// user.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				return;
			}
			// purchase is non-null here, since verifyDeveloperPayload has already dereferenced it
			// without throwing.
			if (purchase.getSku().equals(SKU_PRO)) {
				TranslatorPreferences.setPurchased();
			}

		}
	};

	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
			}
		}
	};

	/**
	 * Chooses the signature-verification key from the suffix of the running package's name. The
	 * branches are tested in order, and the first matching suffix wins. It reads _activity, so it
	 * must only be called after an entry point has set that field.
	 */
	private static String getBase64EncodedPublicKey() {
		if (_activity.getPackageName().endsWith("enes.a"))
			return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";
		else if (_activity.getPackageName().endsWith("enar.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";
		else if (_activity.getPackageName().endsWith("asian.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA+4G/lvLt0EcaeqQkpKC5X1/XY/AmfhBWsyTVw1Oy8PLN3qkhTrWT+mia4uEHyF704gJKzDw6ePlZeBRQt6kJ1KrzD8BXkQNVgIQha7Y33VY+DfSjqAYg8VpI22A8Qdik/JG24xM9zTy4p3+A+Ym1cQyubgzCuPAx++Zg/G9L19s8cxL8eFQj6tLo2SJ0WePGacfPWKX2DC0/MkT7R5EqBagGnKalAH+pBxUcwCUmWaN9H1K8svSNzSYJ5g0kC89HcI+H2N9Qamvtvhkex2GetjDzhrj6RT7NJbpWPW2lUWOsP38GvYCPdL1VRvnHhLSrOWu4L6FN2U7Jyu4zUBiZGQIDAQAB";
		else if (_activity.getPackageName().endsWith("euro.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1S98zudbG6OJ6qWbWsYF+EZmFHLya3DzUHq24JafGkn/P9MR327MWCzhB3y4iirSIZytPLL36AMKejR02SgSZAaYo7bs9rjDiXijdpbQpYm3kFKz//WL5qXbznsargFFfHfMfvbqLxh6y0+k+0SbWln20T+wHMmT0JPqrvml845pZlQg0K/3p7svc1qKVN0/7A8beK+SsKTzdTpTFS18htJkSY238bCtwm9Am8hKXva4GBa8z5pclUuuBmpL4qqfIOu9Pj2anUkxrKlBtPl6qQHamvK3j2Pzkcy+1ScRNfV8ZFOm+VIiR+uHMRYMsmYVikNyHnDe8tFfAHpJasZ9jwIDAQAB";
		else if (_activity.getPackageName().endsWith("ind.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtrOHcD5ZItKj38OENx7rdQ7y4lG9rbVSGpHm92HlQJ+Ju4mcEZ1mesxq2OiUjhmdxBP9Pdv+5t6yYg3vfGZbIn3tI+Ib7a0rAo8soWLDyDtUhiF3vmlSlHkJ5CCkYFFPAvsMiMvHdokxpgosrT72JqCT6LEGfD9H8uqE9+afj63riQ5ryXQENG4F4Zv4r8SZqgfylAwQhglouj/0G5i2pkX0DrS97uj4E7Q2ODBnqNqv4vvZ9TM7wPbnlFSGyqT79UgShKvCEBuixKmrzkbHFICUyYy1uaPhnU7uS5vLezm7KDmiepgOKmkP1IHmfEGy1QD4zDGhF8nTe0eNvZD/ZwIDAQAB";
		else if (_activity.getPackageName().endsWith("enpt.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";
		else if (_activity.getPackageName().endsWith("enru.c"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";
		else if (_activity.getPackageName().endsWith("entr.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";
		else if (_activity.getPackageName().endsWith("envi.b"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";
		else if (_activity.getPackageName().endsWith("entl.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgwN+xVb9nMCA51BriBirvBhoTzZ63Za8duagdKIE89gUPMhpjekSdr8Bx3tRx+1I6JexiYi0iZq5vxE3+A11WREoJ48Uiu6SimK//U4M9kZO3jAEYXHPHmjsNjwoK6PkftDAbcS2rMxPT3aNCZ4ReD1YZ3Z36ujgxB9BfzlnThoszHjyyTAL8iYGesY1E/5CvUPwmaS6Rd0/DN7uzIpJS68urAnjZSFzdAoLBWBbBdRMhjqeMZ7MI3zy/W9v8v/g+pCiE1/Vhhc8o3E/VqdmKekTFJlda/H9fXmX3uvp7DYfrnyI+IZvwI2IezExUjMHsGMHVRO7F+EA9rEh5KOhTQIDAQAB";
		else if (_activity.getPackageName().endsWith("enzh.b"))
			return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";
		else if (_activity.getPackageName().endsWith("enfr.c"))
			return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";
		else if (_activity.getPackageName().endsWith("deen.a"))
			return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";
		else if (_activity.getPackageName().endsWith("enhi.c"))
			return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";
		else if (_activity.getPackageName().endsWith("enit.a"))
			return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";
		else if (_activity.getPackageName().endsWith("enja.c"))
			return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";
		else if (_activity.getPackageName().endsWith("enkr.b"))
			return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";
		else if (_activity.getPackageName().endsWith("eniw.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhOIHZPOFUd2eg9JJwE+i/pSPlk7CExEdqPgRwyAejdBw8HynvEouFeTmhtLlfTcCllSddN9IBlPQh8m2N7Dl/vdeJ2P5EGWCrf7hXCyFvBM1j2BnPKsIXCO78W7JNUL4+3zsdrbXHO0OqV3iLUJTrm6EGXEzaiEZ9dzAIMvjMPVYuzWYW2w9yZI2dK/jnmDjeEjVRbN8uJUFytcQQ8fD4svrxAJ1z0nLIBF7gJ5JBF3favwF1SjsvajmCQGAA73UcKL2EZw4FZf3phEJP4LT5r+dUwfARa9beDCb6HME5HvrYPPCBSzX3lt0pMId6MBaw6qIwTpvohpV8NtNK3mtIwIDAQAB";
		else if (_activity.getPackageName().endsWith("enid.c"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAincEw+oNL/XXwCw9l3+PdrkgeK5FdRKC+/MYbpcm28fIb2Q/gSf5ktbTQGIuLXQysc8KePgBrXoH4jxSPMSzkgpyW3HCRATZAzG+MwS8HCvGXaXumDPwRVbKBOxlrelSxM0xK9MubTdmxrJmoNR9hKAkUyrzk/eXa8vpHA3Kt0Cp3gkIJ4CdMUEQ6yW7EGysGARN7vkw/joADkqPR7nO65wdNDUlT1JzSQ6ipiWnAzOH/x76Z+kL0k9/FxWszSNZ5Ro3lDswsBlTP8hydyiAR3QMaSOXEWb4WE4JHIPXCjWO2pufYbV+y2aSN40iGogSYmQiZ0QVGkKNGOeJnAuGgwIDAQAB";
		else if (_activity.getPackageName().endsWith("ennl.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiDe7OWTS4Bk7uc4Q4Q/g6mNDuV/Lhfqlg58BtHyM25j0Ubq+41CTe+DtRUKJ/vL4mQN2BM5tA6fTKoOyMFx45BSwhZ8JZ79wK6v6LTJvx4EpDDHRqQhPoSAZmHd+SQPBpqpomXwI7/baxCArA0SBqVBhbGJSuooa3NCw4n3b+Hr+h2rTKr9YYjK7t6KEByKeMJUG9ZFNMgOrRLPShVAVp1nqMgKWP/Xn8ebmWCjPH2Q0O56ujGK8+iqykxZqtq2+D17w1IeSz4Er9WBbyao9KsyHK02oUeDJwJIj+je3WJyRXsGBlN6k2EYch4wJv7D1c8bbTWqQyrf7u3EOhWuFxQIDAQAB";
		else if (_activity.getPackageName().endsWith("enuk.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkWcWaXkbwqGW4609krw0ytOfiQrfbACCDDX3Izt/KvyW25Kz4n01dFURJYGrY1y9g8bLZACuJgYm82NY2CzSXprcRrF17nEbNQ5pxVYeIEcj6fceIgmR21j+XIAIkmAEDX/F22ok3x0g9SHsNgSUqC7Z/F9Y2nWmeLbkAf3klnB8Sd02MqW74Fm9JpFZtgyZOo4gceDeCeoU0xnMIUp9C6K1lrFWBX5yBdfY2e47109Udxqhec8tbU/O+Nitfd08blpTe7PsKvYDzG15C0EJDHjlos45Lj6YVPM0h+ZkpN+CN7z4ovERv9sWXTTxNAxXnq6JLC07H20os+4MAM0BuQIDAQAB";
		else if (_activity.getPackageName().endsWith("enth.a"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzHTPcSBIhn3Yjgk+8+izw++EffmlatfNNpHf3/2WgBZkiQVGH7yo3Th+N2V9PfG08AjoCvlV2htLoRenGSt2PUsgUOwSFGGWkCJ2zukRefz0Sg6AQoUpYG1VlE/x7hJUWVtassWMkPKBqfxJ+UOx/i/+3uylQhc4G/4RX5H6DbixR48hU31sJJODfW6TnPvuvGmRoDXi7u0LJzaFl43hfRmYkgEAxym3QRMoF8+Svpko/036zicRD32Mpq7SbiiF+zlv4MsJ9BuehJ3PX3XpHTG5XDfAKe5KL8Rbwlo/DdkIvogVzFuvwCcnXcffunKCIbcNBGNbpB+RjGgZ+NWqCwIDAQAB";
		else if (_activity.getPackageName().endsWith("enes.c"))
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkzjypqM+C5zpF1BozBmrf/xRVd/Y8l556dZUMMFGaLs1PWFIA9JMTWWNpTnF1itbggCNXxQxJfpp2o+YGAdP1nLVFEYogKEnkP7wL6WM8RdiEtGCTUPaxFR1qSIfExm2cFMy5fz7Ws89aOIpgp5KMbK1rTqGN6kU7lbmVQaiXk6rxBs5fKZCiFvTJp2Amvqjx7F1oI5hjNz1EJa0LPftYrKnnTYDR7sqp9F1P9RFpMhz+gEQg0sfbrvvPUVGLLIxGqDdaP3riCmV77OZahCr9CewEwJ90fAV3wqNA226sJMtXv81nYSALGmWOY0+uY0ObydGEm92JOSZuk8L0qzNAQIDAQAB";
		else if (_activity.getPackageName().endsWith("")) //insert new language key-pairs
			return "";
		return null;
	}

	/**
	 * The local payload shadows the static field, so the class-qualified name is needed to reach
	 * the expected value. equals is called on the static value, so a null payload from the
	 * purchase returns false instead of throwing. For example, "abc" versus the expected string
	 * gives false.
	 */
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return AndroidIAPListener.payload.equals(payload);
	}

}
