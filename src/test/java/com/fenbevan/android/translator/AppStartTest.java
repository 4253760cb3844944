/*
 * Launches MainActivity on clean preferences and checks what the start of the app sets up: the
 * package and version constants, the application context, the Main fragment in the content frame,
 * an open what's-new dialog and a scheduled alarm for the daily word.
 */
package com.fenbevan.android.translator;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;

import com.fenbevan.android.translator.kiip.App;
import com.fenbevan.android.translator.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts from the same stored preferences, so whether the what's-new dialog
		// appears does not depend on an earlier test.
		TestSupport.resetPreferences();
	}

	@Test
	public void startOpensTheTranslatorWithWhatsNewAndArmsTheDailyWord() {
		// setup() drives the activity through create, start and resume, so everything done at
		// start has run before the checks.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("com.fenbevan.android.translator.enzh.b", Utilities.PACKAGE_NAME);
		assertEquals("6.4.8", Utilities.APP_VERSION_NAME);
		assertNotNull(App.getAppContext());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Main);
		// This is the most recently shown dialog, so the check only holds if nothing else was
		// shown after what's-new.
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(whatsNew.isShowing());
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Only checks that some alarm is pending, not its time or its target.
		assertNotNull(Shadows.shadowOf(alarms).getNextScheduledAlarm());
	}
}
