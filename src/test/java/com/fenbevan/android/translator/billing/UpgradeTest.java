/*
 * Checks the free and pro behaviour of MainActivity. It covers the usage-count rule that decides
 * when a translation brings the upgrade alert or an interstitial, the AdView banners in the bottom
 * and screen containers, and three ways to become pro. Google purchases are recorded with
 * IabHelper's static recordPurchase and checked when menu item 7 runs. Amazon purchases are tested
 * by feeding hand-built store answers to the listener that item 7 registers on an app with the
 * installer package set in startAmazonInstall. Without in-app upgrade, the alert's button opens
 * the store page. isProVersion is the flag nearly every test asserts on.
 */
package com.fenbevan.android.translator.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.d;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.TestSupport;
import com.fenbevan.android.translator.billing.amazon.AmazonPurchasingListener;
import com.fenbevan.android.translator.billing.android.util.IabHelper;
import com.fenbevan.android.translator.billing.android.util.Purchase;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The usage-count prompt, the upgrade alert and its purchase flows (Google in-app
 * through the billing stand-in, Amazon through the store's listener, the store page), and the ads
 * that the free version shows and the pro version loses.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * The SKU whose recorded purchase counts as pro; tearDown consumes it after every test.
	 */
	private static final String PRO_SKU_GOOGLE = "translator.es";
	private static final String PRO_SKU_AMAZON = "AD-FREE";
	/**
	 * A recorded purchase counts only with this payload; one with any other payload is ignored, as
	 * the in-app test shows.
	 */
	private static final String PAYLOAD = "YOUR_DEVELOPER_PAYLOAD";

	/**
	 * Kept so a test can pause and resume the same activity and see the banners redrawn.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Fresh preferences first, then the stub server's URLs written into them.
		TestSupport.resetPreferences();
		TestSupport.useStubServer();
	}

	@After
	public void tearDown() {
		// The billing stand-in keeps recorded purchases for the whole JVM.
		new IabHelper(null, null).consumeAsync(new Purchase(PRO_SKU_GOOGLE, PAYLOAD), new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, com.fenbevan.android.translator.billing.android.util.IabResult result) {
			}
		});
	}

	/** Starts the app with its "what's new" dialog and the purchase check of the first run already done. */
	private void start() {
		// The key includes APP_VERSION_NAME, so it must match the running version exactly to count
		// as already run.
		TranslatorPreferences.saveBoolean("ranOnce-" + Utilities.APP_VERSION_NAME, true);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs what setup posted, so the banners are in place before the tests look for them.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Only direct children of the container are checked; an AdView nested deeper would not count.
	 */
	private boolean hasAdMobBanner(int containerId) {
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof AdView) {
				return true;
			}
		}
		return false;
	}

	/** Translates with the usage count at count: true if the upgrade alert or an interstitial came. */
	private boolean translateAtUsageCount(int count) {
		// Reset so getLatestAlertDialog returns only a dialog this translation showed, not one
		// left from an earlier call.
		ShadowAlertDialog.reset();
		ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
		// Saved before the click, so this count is the one the translation reads and the alert
		// message quotes.
		TranslatorPreferences.saveInt(Main.USAGE_COUNT, count);
		((EditText) activity.findViewById(R.id.text)).setText("hello");
		activity.findViewById(R.id.btnTranslate).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Counts only while the dialog is showing and only with the exact message for this count;
		// for example 14 must give the text with 14 times.
		boolean upgradeAlert = alert != null && alert.isShowing()
				&& shadowOf(alert).getMessage().toString().equals("You have used the translator " + count + " times. Upgrade to Pro to remove ads.");
		// The interstitial asks for the location permission for its ad request.
		ShadowActivity.PermissionsRequest after = shadowOf(activity).getLastRequestedPermission();
		// after != before compares by reference, so a new request object means this click asked
		// for the permission again.
		boolean interstitial = after != before && Arrays.asList(after.requestedPermissions).contains(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		return upgradeAlert || interstitial;
	}

	private void clickUpgradeInAlert(boolean showInAppUpgrade) {
		// Calls the helper directly with its own message instead of going through the usage count;
		// the flag chooses between in-app purchase and the store page.
		BillingHelper.showUpgradeAlert(activity, "Upgrade?", showInAppUpgrade);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void usagePromptComesOnThirdUseAndEverySeventhFromFourteen() {
		start();

		// Counts 3, 14 and 21 prompt and counts 4, 7 and 15 do not; 21 is 14 + 7, the next step of
		// every seventh, and the count still rises by one, to 22.
		assertTrue(translateAtUsageCount(3));
		assertEquals(4, TranslatorPreferences.getInt(Main.USAGE_COUNT, 0));
		assertFalse(translateAtUsageCount(4));
		assertFalse(translateAtUsageCount(7));
		assertTrue(translateAtUsageCount(14));
		assertFalse(translateAtUsageCount(15));
		assertTrue(translateAtUsageCount(21));
		assertEquals(22, TranslatorPreferences.getInt(Main.USAGE_COUNT, 0));
	}

	@Test
	public void freeVersionShowsBannersAndAnUnpaidInAppAnswerKeepsThem() {
		start();
		assertFalse(TranslatorPreferences.isProVersion());
		assertTrue(hasAdMobBanner(R.id.adview_bottom));

		// Cleared first, so the non-null check below shows that the positive button created a
		// helper.
		AndroidIAPListener.mHelper = null;
		clickUpgradeInAlert(true);
		assertTrue(AndroidIAPListener.mHelper != null);
		// No activity was started, so the in-app path does not fall back to the store page.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(TranslatorPreferences.isProVersion());
		// After a pause and resume the banner is redrawn and is still there while the app is not
		// pro.
		controller.pause().resume();
		assertTrue(hasAdMobBanner(R.id.adview_bottom));

		// Menu item 4 shows a screen with its own R.id.adview container, which the free version
		// also fills.
		activity.selectItem(4);
		ShadowLooper.idleMainLooper();
		assertTrue(hasAdMobBanner(R.id.adview));
	}

	@Test
	public void recordedInAppPurchaseMakesProAndResumeRemovesBanner() {
		start();
		assertTrue(hasAdMobBanner(R.id.adview_bottom));

		// A purchase that was not made by this app (other payload) does not count.
		IabHelper.recordPurchase(new Purchase(PRO_SKU_GOOGLE, "other payload"));
		// Menu item 7 checks recorded purchases; with only the other payload recorded, the app
		// stays free.
		activity.selectItem(7);
		assertFalse(TranslatorPreferences.isProVersion());

		// With the matching payload recorded, the same menu item makes the app pro and shows the
		// restart toast.
		IabHelper.recordPurchase(new Purchase(PRO_SKU_GOOGLE, PAYLOAD));
		activity.selectItem(7);
		assertTrue(TranslatorPreferences.isProVersion());
		assertEquals("Upgrade successful. Please restart the app for all pro features to take effect.", ShadowToast.getTextOfLatestToast());

		// Only after a pause and resume does the bottom container lose its AdView.
		controller.pause().resume();
		assertFalse(hasAdMobBanner(R.id.adview_bottom));
	}

	@Test
	public void withoutInAppUpgradeTheButtonOpensTheStorePage() {
		start();
		// With showInAppUpgrade false, the positive button starts ACTION_VIEW on the store's
		// details address instead of a purchase.
		clickUpgradeInAlert(false);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.fenbevan.android.translator.enes.b", intent.getDataString());
	}

	@Test
	public void firstStartFindsAnEarlierPurchase() throws Exception {
		// Recorded before any activity exists and without start(), so the ranOnce flag is unset
		// and the first-run check runs.
		IabHelper.recordPurchase(new Purchase(PRO_SKU_GOOGLE, PAYLOAD));
		Robolectric.buildActivity(MainActivity.class).setup();
		// The first run checks the purchases 3 s after the start.
		for (int i = 0; i < 100 && !TranslatorPreferences.isProVersion(); i++) {
			// Up to 100 sleeps of 50 ms, 5 s, which leaves about 2 s beyond the check's delay.
			Thread.sleep(50);
		}
		assertTrue(TranslatorPreferences.isProVersion());
	}

	// ---- Amazon ----

	private PurchasingListener upgradeOnAmazon() {
		// Item 7 must leave a new AmazonPurchasingListener where the value read before it was; the
		// helpers below feed the store's answers to the returned listener.
		PurchasingListener before = d.e().a();
		activity.selectItem(7);
		PurchasingListener listener = d.e().a();
		assertNotSame(before, listener);
		assertTrue(listener instanceof AmazonPurchasingListener);
		return listener;
	}

	private static Receipt receipt(String sku, Date cancelDate) {
		// The receipt id is built from the SKU; a non-null cancelDate marks the receipt cancelled,
		// and a cancelled receipt must not count as owned.
		return new ReceiptBuilder().setReceiptId("r-" + sku).setSku(sku).setProductType(ProductType.ENTITLED)
				.setPurchaseDate(new Date()).setCancelDate(cancelDate).build();
	}

	private static void answerProductData(PurchasingListener listener, boolean available) {
		ProductDataResponseBuilder response = new ProductDataResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL);
		// true offers the pro SKU as a product and lists no unavailable SKUs; false lists the SKU
		// only as unavailable, with no product data.
		if (available) {
			response.setProductData(Collections.singletonMap(PRO_SKU_AMAZON, new ProductBuilder().setSku(PRO_SKU_AMAZON)
					.setProductType(ProductType.ENTITLED).setTitle("Pro").setDescription("No ads").setPrice("$2.99")
					.setSmallIconUrl("icon").build())).setUnavailableSkus(new HashSet<String>());
		} else {
			response.setProductData(Collections.emptyMap()).setUnavailableSkus(Collections.singleton(PRO_SKU_AMAZON));
		}
		listener.onProductDataResponse(response.build());
	}

	private static void answerUserAndHistory(PurchasingListener listener, Receipt... owned) {
		// The same user goes into both answers; the history answer has hasMore false, so the
		// receipts passed are the whole history.
		UserData user = new UserDataBuilder().setUserId("user").setMarketplace("US").build();
		listener.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(user).build());
		listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(user)
				.setReceipts(Arrays.asList(owned)).setHasMore(false).build());
	}

	private static void answerPurchase(PurchasingListener listener, PurchaseResponse.RequestStatus status) {
		// Only a successful answer carries a receipt, for the pro SKU; any other status carries
		// null.
		listener.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
				.setUserData(new UserDataBuilder().setUserId("user").setMarketplace("US").build())
				.setReceipt(status == PurchaseResponse.RequestStatus.SUCCESSFUL ? receipt(PRO_SKU_AMAZON, null) : null).build());
	}

	private void startAmazonInstall() {
		// The installer package is set before start(), so the app is built already on the Amazon
		// path.
		RuntimeEnvironment.getApplication().getPackageManager()
				.setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.amazon.venezia");
		start();
	}

	@Test
	public void amazonInstallBuysThroughTheAmazonStore() {
		startAmazonInstall();
		PurchasingListener listener = upgradeOnAmazon();

		// Answers come in this order: product data, then user and history (empty here, so still
		// free), then the purchase that makes the app pro.
		answerProductData(listener, true);
		answerUserAndHistory(listener);
		assertFalse(TranslatorPreferences.isProVersion());
		answerPurchase(listener, PurchaseResponse.RequestStatus.SUCCESSFUL);
		assertTrue(TranslatorPreferences.isProVersion());
		assertEquals("Upgrade successful. Please restart the app for all pro features to take effect.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void amazonAnswersMakeProOnlyForAnOwnedOrBoughtSku() {
		startAmazonInstall();

		// Not on sale: nothing happens.
		answerProductData(upgradeOnAmazon(), false);
		// Product data that lists the SKU as unavailable leaves the app free, and no purchase
		// answer is sent.
		assertFalse(TranslatorPreferences.isProVersion());

		// A cancelled receipt is not owned; a failed purchase buys nothing.
		PurchasingListener listener = upgradeOnAmazon();
		// Each step calls upgradeOnAmazon again, which asserts a new listener, so no answers carry
		// over from the step before.
		answerProductData(listener, true);
		// The history holds the pro SKU cancelled and a different SKU active; neither counts, and
		// a FAILED purchase carries no receipt.
		answerUserAndHistory(listener, receipt(PRO_SKU_AMAZON, new Date()), receipt("OTHER-SKU", null));
		answerPurchase(listener, PurchaseResponse.RequestStatus.FAILED);
		assertFalse(TranslatorPreferences.isProVersion());

		// An active receipt in the history makes the app pro without a purchase.
		listener = upgradeOnAmazon();
		answerProductData(listener, true);
		answerUserAndHistory(listener, receipt(PRO_SKU_AMAZON, null));
		assertTrue(TranslatorPreferences.isProVersion());
		// Becoming pro from the history shows a different toast from the one after a purchase.
		assertEquals("Please restart the app to take effect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void proVersionHasNoAdsAndNoUsagePrompt() {
		// Purchased before start(), so the activity is built already pro.
		TranslatorPreferences.setPurchased();
		start();
		// Zero children: the bottom container is left empty, not merely without an AdView.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adview_bottom)).getChildCount());
		assertFalse(translateAtUsageCount(3));
		// The count stays at 3, so in pro a translation neither prompts nor adds to the count.
		assertEquals(3, TranslatorPreferences.getInt(Main.USAGE_COUNT, 0));

		activity.selectItem(4);
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adview)).getChildCount());
	}
}
