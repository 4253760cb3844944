/*
 * Drives the word-of-the-day features of the app under Robolectric against the stub server that
 * TestSupport starts: the screen's buttons, the daily alarm and its notification, the boot
 * receiver, the widget rows and the cache rules of WordManager.getWord. Each test resets
 * preferences first, and tearDown puts back the static language pair in WordManager, because that
 * pair is shared by every test in the run. Expected words are never hard-coded: serverWord asks
 * the same server for its answer, so a test only checks that the app shows and stores what the
 * server gives. settle is called after every action that loads a word, because the loads finish
 * off the main thread.
 */
package com.fenbevan.android.wotd;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.fenbevan.android.flashcards.widget.UpdateWidgetService;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.TestSupport;
import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.util.GfTTSUtil;
import com.fenbevan.android.translator.util.HttpManager;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {
	/**
	 * Tests save this as the word-of-the-day URL to make every fetch fail, so that only words
	 * already in the cache can be shown.
	 */
	private static final String DEAD_URL = "http://127.0.0.1:1/wotd";
	/**
	 * Both dates are computed once when the class loads, so a run that crosses midnight still
	 * compares against the dates it started with.
	 */
	private static final String TODAY = Utilities.getDateNDaysAgoString(0);
	private static final String YESTERDAY = Utilities.getDateNDaysAgoString(-1);

	private final Application app = RuntimeEnvironment.getApplication();
	private String base;

	@Before
	public void setUp() throws Exception {
		// Reset comes first so that a URL such as DEAD_URL or a picked language pair saved by an
		// earlier test does not leak into this one.
		TestSupport.resetPreferences();
		// The base URL is kept so that serverWord queries the same server the app was pointed at.
		base = TestSupport.useStubServer().getBaseUrl();
	}

	/**
	 * The pair is static and outlives the test: the picker's choice goes back to the default.
	 */
	@After
	public void tearDown() {
		WordManager.langFromLongName = "Chinese";
		WordManager.langToLongName = "English";
		WordManager.langFrom = "zh-CN";
		WordManager.langTo = "en";
	}

	@Test
	public void wotdButtonShowsTodaysWordFromTheServerAndGoesBackAndForward() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnWotd).performClick();
		settle();

		Word today = serverWord(TODAY);
		assertShows(activity, today);
		// The shown word must also be stored in the local database under the default pair zh-CN to
		// en and today's date.
		assertEquals(today.getLangFromWord(), new DbHelper(app).getWord("zh-CN", "en", TODAY).getLangFromWord());
		View forward = activity.findViewById(R.id.btnGoforward);
		// Today is the newest date, so going forward is hidden until the user has gone back at
		// least once.
		assertEquals(View.INVISIBLE, forward.getVisibility());

		activity.findViewById(R.id.btnGoback).performClick();
		settle();
		assertShows(activity, serverWord(YESTERDAY));
		assertEquals(View.VISIBLE, forward.getVisibility());

		forward.performClick();
		settle();
		assertShows(activity, today);
		assertEquals(View.INVISIBLE, forward.getVisibility());

		// No server and no cached word two days back: the screen keeps yesterday's word.
		TranslatorPreferences.saveString(WordManager.WOTD_URL, DEAD_URL);
		activity.findViewById(R.id.btnGoback).performClick();
		settle();
		assertShows(activity, serverWord(YESTERDAY));
		// A second press must also leave yesterday's word in place, so repeated failures never
		// blank the screen.
		activity.findViewById(R.id.btnGoback).performClick();
		settle();
		assertShows(activity, serverWord(YESTERDAY));
	}

	@Test
	public void wotdScreenListensSharesReportsAndChangesThePair() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog shown at startup is saved here so that the share dialog can later be told
		// apart from it.
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		// Item 4 opens the screen whose views the rest of this test reads.
		activity.selectItem(4);
		settle();
		Word today = serverWord(TODAY);

		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		activity.findViewById(R.id.btnListenEnWord).performClick();
		settle();
		// The engine is reached by reflection through two nested fields that are both named tts,
		// to get the TextToSpeech whose shadow records the spoken text.
		TextToSpeech tts = ReflectionHelpers.getField(ReflectionHelpers.getField(GfTTSUtil.getTtsEngine("en"), "tts"), "tts");
		assertEquals(today.getLangToWord(), shadowOf(tts).getLastSpokenText());

		// Leaving the screen before a listen task runs: the task lets it go.
		CountDownLatch hold = new CountDownLatch(1);
		// This task blocks the serial executor until hold is released, so the listen task queued
		// by the click cannot run before the screen is left.
		AsyncTask.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler catches an exception thrown on any thread, including the background thread
		// of the listen task, which an assertion on the test thread would otherwise miss.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		activity.findViewById(R.id.btnListenFnWord).performClick();
		activity.selectItem(5);
		ShadowLooper.idleMainLooper();
		hold.countDown();
		settle();
		// The pause gives the released background work time to finish, so that a late crash is
		// still seen by the handler.
		Thread.sleep(500);
		// The old handler is put back before the assertion, so it is restored even when the test
		// fails.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash[0]);
		// Going back to item 4 reloads the screen for the share, report and picker checks.
		activity.selectItem(4);
		settle();

		activity.findViewById(R.id.btnShare).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// A different object proves that the share button opened a new dialog, not that the
		// startup dialog is still showing.
		assertNotSame(whatsNew, share);
		assertTrue(share.isShowing());

		// Cleared so that the next started activity can only be the one sent by the report button.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.btnReportError).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent, whose first recipient and text are checked.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Word: " + today.getLangFromWord()));

		activity.findViewById(R.id.btnDate).performClick();
		OptionsPopupWindow picker = (OptionsPopupWindow) shadowOf(app).getLatestPopupWindow();
		// The listener is read by reflection and called directly with indexes into wotdLangList,
		// as a choice in the picker would call it; the third option is unused and passed as 0.
		OptionsPopupWindow.OnOptionsSelectListener listener = ReflectionHelpers.getField(picker, "optionsSelectListener");
		listener.onOptionsSelect(WordManager.wotdLangList.indexOf("Japanese"), WordManager.wotdLangList.indexOf("Spanish"), 0);
		settle();
		assertEquals("ja", WordManager.langFrom);
		assertEquals("es", WordManager.langTo);
		// serverWord reads the pair from WordManager, so after the change it asks the server for
		// the Japanese to Spanish word.
		assertShows(activity, serverWord(TODAY));
		assertEquals("Japanese", ((TextView) activity.findViewById(R.id.btnDate)).getText().toString());
		// The pair is read back after resetPreferences: the saved choice must still be readable
		// after it.
		TestSupport.resetPreferences();
		assertEquals("Japanese", TranslatorPreferences.getString("WotdLangFrom", null));
		assertEquals("Spanish", TranslatorPreferences.getString("WotdLangTo", null));
	}

	@Test
	public void dailyAlarmPostsTodaysWordAndTappingItOpensTheWordOfTheDay() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		AlarmService.startAlarm(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// Minutes since midnight: 09:00 gives 9 * 60 = 540, and the check allows 539 to 542, a few
		// minutes around nine for the time that passes while the test runs.
		int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
		assertTrue(minute >= 8 * 60 + 59 && minute <= 9 * 60 + 2);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// Firing the alarm only records the start of AlarmService, so the test builds the service
		// itself and calls onHandleIntent by reflection with the recorded intent.
		shadowOf(alarms).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		AlarmService service = Robolectric.buildService(AlarmService.class, started).create().get();
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));

		Word today = serverWord(TODAY);
		List<Notification> posted = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification, whose ticker text is today's word in the source language.
		assertEquals(1, posted.size());
		assertEquals(today.getLangFromWord(), posted.get(0).tickerText.toString());

		// The intent saved in the notification's PendingIntent is what a tap sends; launching
		// MainActivity with it must open the WordOfTheDay fragment.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		settle();
		assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WordOfTheDay);
		assertShows(opened, today);
	}

	@Test
	public void bootReArmsTheAlarmOnlyWhileNotificationsAreOn() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		TranslatorPreferences.saveBoolean("wotdNotificationEnabled", false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// With notifications off, the boot broadcast must not schedule anything.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		TranslatorPreferences.saveBoolean("wotdNotificationEnabled", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// With notifications on, the same broadcast schedules exactly one alarm.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void widgetRowsShowTodaysWord() throws Exception {
		UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().get();
		// The factory is driven as the widget host would: onCreate, then onDataSetChanged to load
		// the rows, then getCount and getViewAt.
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent(app, UpdateWidgetService.class));
		factory.onCreate();
		factory.onDataSetChanged();

		Word today = serverWord(TODAY);
		// Six rows in this order; the second joins romanization, word type and date, for example a
		// noun dated TODAY ends in "(noun) " followed by TODAY.
		String[] expected = { today.getLangFromWord(),
				today.getLangFromWordRomanization() + " (" + today.wordType + ") " + TODAY,
				today.getLangToWord(), today.getLangFromPhrase(), today.getLangFromPhraseRomanization(),
				today.getLangToPhrase() };
		assertEquals(expected.length, factory.getCount());
		for (int i = 0; i < expected.length; i++) {
			// apply inflates the RemoteViews into real views under a throwaway parent, so their
			// text can be read.
			View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.widgetRowText)).getText().toString());
		}
	}

	@Test
	public void freshCachedWordIsKeptWhileStaleIncompleteOrMissingOnesAreFetched() throws Exception {
		DbHelper cache = new DbHelper(app);
		// A word fetched just now with both phrases set is fresh and complete, so getWord returns
		// it without asking the server.
		cache.saveWord(cachedWord("2020-01-01", "phrase", 0));
		assertEquals("cached", WordManager.getWord(app, "2020-01-01").getLangFromWord());

		// A word two days old is stale: getWord fetches the server's word and also replaces the
		// cached row with it.
		cache.saveWord(cachedWord("2020-01-02", "phrase", 2 * AlarmManager.INTERVAL_DAY));
		String fetched = serverWord("2020-01-02").getLangFromWord();
		assertEquals(fetched, WordManager.getWord(app, "2020-01-02").getLangFromWord());
		assertEquals(fetched, cache.getWord("zh-CN", "en", "2020-01-02").getLangFromWord());

		// An empty meaning phrase makes a fresh word incomplete, so it is fetched again as well.
		cache.saveWord(cachedWord("2020-01-03", "", 0));
		assertEquals(serverWord("2020-01-03").getLangFromWord(), WordManager.getWord(app, "2020-01-03").getLangFromWord());

		// Without a server: a stale word is still better than none, and no word gives null.
		TranslatorPreferences.saveString(WordManager.WOTD_URL, DEAD_URL);
		cache.saveWord(cachedWord("2020-01-04", "phrase", 2 * AlarmManager.INTERVAL_DAY));
		assertEquals("cached", WordManager.getWord(app, "2020-01-04").getLangFromWord());
		assertNull(WordManager.getWord(app, "2020-01-05"));
	}

	/**
	 * A word "cached" for the default pair, fetched age ms ago, with the given meaning phrase.
	 */
	private static Word cachedWord(String date, String toPhrase, long age) {
		Word word = new Word();
		word.date = date;
		word.wordType = "noun";
		word.setLangFrom("zh-CN");
		word.setLangTo("en");
		word.setLangFromWord("cached");
		word.setLangToWord("cached");
		word.setLangFromPhrase("phrase");
		word.setLangToPhrase(toPhrase);
		// setFetchTime() stamps the current time, then the stamp is moved back by age, so an age
		// of 0 gives a word fetched just now.
		word.setFetchTime();
		word.setFetchTime(word.getFetchTime() - age);
		return word;
	}

	/**
	 * The stub server's own answer for the current pair and a date.
	 */
	private Word serverWord(String date) throws Exception {
		// The pair comes from the static fields of WordManager, so this follows any change made by
		// the picker.
		return Word.getWord(new JSONObject(HttpManager.getContentFromUrl(
				base + "/wotd?from=" + WordManager.langFrom + "&to=" + WordManager.langTo + "&date=" + date)));
	}

	private static void assertShows(MainActivity activity, Word word) {
		assertEquals(word.getLangFromWord(), ((TextView) activity.findViewById(R.id.fnWord)).getText().toString());
		assertEquals(word.getLangToWord(), ((TextView) activity.findViewById(R.id.enWord)).getText().toString());
		assertEquals(word.getLangToPhrase(), ((TextView) activity.findViewById(R.id.enPhrase)).getText().toString());
		// The type line only has to end with the date, because it starts with other text such as
		// the romanization and word type.
		assertTrue(((TextView) activity.findViewById(R.id.fnWordType)).getText().toString().endsWith(word.date));
	}

	/**
	 * The screen loads on GfAsyncTask, whose serial executor runs one task at a time: once a task
	 * queued after the load has run, the load is done and its result waits on the main looper.
	 */
	private static void settle() throws Exception {
		// The first idle runs posted main-thread work that may start a load.
		ShadowLooper.idleMainLooper();
		CountDownLatch done = new CountDownLatch(1);
		// This task is queued behind any load on the serial executor, so its countdown means the
		// load has finished; 20 seconds bounds the wait when the server does not answer.
		AsyncTask.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Idling the main looper with a 10 ms clock step delivers the load's result, including
		// posts made with a short delay.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}
}
