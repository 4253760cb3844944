/*
 * Opens drawer items by index with MainActivity.selectItem and checks what each one shows or
 * starts: settings at 6, help at 5, SMS at 8 and professional translation at 9. The settings test
 * runs the Preferences activity while the translator is paused and stopped, changes three list
 * preferences and checks each one reaches the translator at once. It then hands back a result so
 * the translator can show that the colour is also applied on resume. The default Locale read when
 * the test object is built is put back after each test, so a language picked in settings cannot
 * leak into later tests.
 */
package com.fenbevan.android.translator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.widget.TextView;

import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.TranslatorPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the drawer opens besides the translator and history: settings, help, SMS,
 * professional translation, and the permission answers that reach the code that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
	private final Locale locale = Locale.getDefault();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
		// The controller is kept so a test can pause, stop, restart and resume this same activity.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Reads the message of the last dialog shown, so it must be called right after the step that
	 * shows it.
	 */
	private String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void settingsApplyFontSizeColourAndLanguageToTheTranslator() {
		// Settings is started for a result, which is what lets the translator react when it comes
		// back.
		activity.selectItem(6);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Preferences.class.getName(), started.intent.getComponent().getClassName());
		// The translator is stopped as it would be with Settings on top, so the checks below show
		// changes reaching a stopped screen.
		controller.pause().stop();
		Preferences settings = Robolectric.buildActivity(Preferences.class, started.intent).setup().get();
		TestSupport.openEachList(settings.getPreferenceScreen());

		((ListPreference) settings.findPreference("fontSize")).setValue("22");
		TextView text = (TextView) activity.findViewById(R.id.text);
		// 22 sp is turned into pixels with the test display's metrics, so the check does not
		// depend on the density used.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, activity.getResources().getDisplayMetrics());
		assertEquals(px, text.getTextSize(), 0.01f);

		((ListPreference) settings.findPreference("textColor")).setValue("#FF1565C0");
		// The chosen colour string is stored and returned as the matching ARGB int.
		assertEquals(0xFF1565C0, TranslatorPreferences.getTextColor());

		((ListPreference) settings.findPreference("appLanguage")).setValue("Spanish");
		// Picking Spanish changes the locale of the resources Main uses, not only the stored
		// value.
		assertEquals("es", Main.THIS.getResources().getConfiguration().locale.getLanguage());

		// Back from Settings, the translator shows the colour.
		controller.restart();
		// The translator applies the colour on return even though Settings gives back
		// RESULT_CANCELED.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		// Runs work posted during resume before the text colour is read.
		ShadowLooper.idleMainLooper();
		assertEquals(0xFF1565C0, ((TextView) activity.findViewById(R.id.text)).getCurrentTextColor());
	}

	@Test
	public void helpShowsTheHelpText() {
		activity.selectItem(5);
		ShadowLooper.idleMainLooper();
		String help = ((TextView) activity.findViewById(R.id.helpText)).getText().toString();
		// Checks a single known sentence instead of the whole help text, so other edits to the
		// text leave this test passing.
		assertTrue(help.contains("To clear history, long press the clear button"));
	}

	@Test
	public void smsTranslationIsOfferedOnProOnlyForThisPackage() {
		activity.selectItem(8);
		assertTrue(latestAlertMessage().startsWith("SMS Translation feature is available on 'Talking Translator Pro'"));
	}

	@Test
	public void professionalTranslationSendsAnEmail() {
		activity.selectItem(9);
		// The positive button of the confirm dialog is what starts the email.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent, which is read back out of EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("info+protran@acme-linguistics.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Request for professional translation", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void deniedPermissionAnswersReachPermissionsManager() {
		// The answer is given directly with the request code, so no permission dialog is ever
		// shown; a denial must still bring up the explaining message.
		activity.onRequestPermissionsResult(PermissionsManager.MY_PERMISSIONS_REQUEST_READ_SMS,
				new String[] { Manifest.permission.READ_SMS }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("To translate SMS, the app needs permission to read SMS.", latestAlertMessage());
		activity.onRequestPermissionsResult(PermissionsManager.MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(latestAlertMessage().startsWith("Storage permission is required"));
	}
}
