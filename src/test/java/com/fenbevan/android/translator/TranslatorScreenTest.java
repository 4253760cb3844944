/*
 * Drives MainActivity under Robolectric against the stub server. Each test starts from reset
 * preferences with English to Spanish saved, enters or shares text, clicks views by id and checks
 * the translation view, dialogs, preferences and history. A translation only appears after
 * TestSupport.loadTranslationPage feeds the WebView client the page's request, so every Translate
 * click is followed by that call. start() clears history and favorites once the activity is set
 * up, so each test begins with empty lists.
 */
package com.fenbevan.android.translator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.translator.offline.DictionaryManagerActivity;
import com.fenbevan.android.translator.translator.Entry;
import com.fenbevan.android.translator.util.TranslatorPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The translator screen: typed and shared-in text translated by the stub server, the language
 * picker, sharing, history and favorites, and the usage-count prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatorScreenTest {
	/**
	 * Set by start() or by a test that builds its own activity; source(), translation(), click()
	 * and label() all look up their views in it.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Order matters: preferences are reset before useStubServer writes its URLs into them.
		TestSupport.resetPreferences();
		TestSupport.useStubServer();
		// The language keys are saved before any activity is built, so the screen opens on en to
		// es.
		TranslatorPreferences.saveString("langFrom", "en");
		TranslatorPreferences.saveString("langFromLongName", "English");
		TranslatorPreferences.saveString("langTo", "es");
		TranslatorPreferences.saveString("langToLongName", "Spanish");
	}

	private MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both lists are cleared after the activity is up, so sizes asserted later count only this
		// test's entries.
		HistoryManager.getHistory(activity).clear();
		HistoryManager.getFavorites(activity).clear();
		return activity;
	}

	private EditText source() {
		return (EditText) activity.findViewById(R.id.text);
	}

	/** HandleTranslation ends every piece with a space. */
	private String translation() {
		return ((TextView) activity.findViewById(R.id.translation)).getText().toString().trim();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs whatever the click posted to the main looper before the test reads the screen.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void typedTextIsTranslatedShownAndAddedToHistory() throws Exception {
		// The history of this test's application, as at the app's start.
		ReflectionHelpers.setStaticField(HistoryManager.class, "historyManager", null);
		start();
		source().setText("hello");
		click(R.id.btnTranslate);
		TestSupport.loadTranslationPage();
		assertEquals("hola", translation());

		// The keyboard's Done key translates too.
		source().setText("thank you");
		source().onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestSupport.loadTranslationPage();
		assertEquals("gracias", translation());

		HistoryManager history = HistoryManager.getHistory(activity);
		// Newest first: index 0 holds the last text translated (thank you) and index 1 holds the
		// first (hello).
		assertEquals(2, history.getSize());
		assertEquals("thank you", history.getEntry(0).FromText);
		// trim removes the same trailing space that translation() trims from the view.
		assertEquals("gracias", history.getEntry(0).TranslatedText.trim());
		assertEquals("hello", history.getEntry(1).FromText);

		// Read back after a restart, the history still knows its texts and adds none twice.
		ReflectionHelpers.setStaticField(HistoryManager.class, "historyManager", null);
		// Built without start(), so the history read back from storage is not cleared.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		history = HistoryManager.getHistory(activity);
		// The read-back completes later: this polls up to 400 times 50 ms, 20 s, until both
		// entries are present.
		for (int i = 0; i < 400 && history.getSize() < 2; i++) {
			Thread.sleep(50);
		}
		source().setText("hello");
		click(R.id.btnTranslate);
		TestSupport.loadTranslationPage();
		// After translating hello again the size is still 2 and thank you stays at 0, so a
		// repeated text neither adds an entry nor moves to the front.
		assertEquals(2, history.getSize());
		assertEquals("thank you", history.getEntry(0).FromText);
	}

	@Test
	public void typoDialogReplacesTheTextAndTranslatesAgain() throws Exception {
		start();
		source().setText("helo");
		click(R.id.btnTranslate);
		TestSupport.loadTranslationPage();

		// For helo the first load brings a suggestion dialog instead of a translation.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Did you mean: hello", shadowOf(dialog).getMessage().toString());
		// The positive button puts the suggestion in the text box and starts another translation,
		// which needs its own page load below.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("hello", source().getText().toString());
		TestSupport.loadTranslationPage();
		assertEquals("hola", translation());
	}

	@Test
	public void failingServerGivesTheErrorText() throws Exception {
		// Moving the page and request URLs under /failing overrides the URLs that setUp saved, for
		// this test only.
		String base = TestSupport.useStubServer().getBaseUrl() + "/failing";
		TranslatorPreferences.saveString(TranslatorPreferences.TRANSLATION_PAGE_URL, base + "/m/translate#LANGFROM/LANGTO/TEXT");
		TranslatorPreferences.saveString(TranslatorPreferences.TRANSLATION_REQUEST_URL, base + "/translate_a/single");
		start();
		source().setText("hello");
		click(R.id.btnTranslate);
		TestSupport.loadTranslationPage();
		// The expected text comes from the app's own string resource, so the check holds in any
		// locale.
		assertEquals(activity.getString(R.string.error_cannot_connect_to_server), translation());
	}

	@Test
	public void offlineShowsInternetRequiredDialogLeadingToOfflineDictionary() {
		start();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		source().setText("hello");
		click(R.id.btnTranslate);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet required", shadowOf(dialog).getTitle().toString());
		// The usage count is still 0, so a translation that cannot go out is not counted.
		assertEquals(0, TranslatorPreferences.getInt(Main.USAGE_COUNT, 0));
		dialog.findViewById(R.id.dialogButtonOfflineDictionary).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// The dialog's offline button dismisses the dialog and puts DictionaryManagerActivity into
		// content_frame.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DictionaryManagerActivity);
	}

	@Test
	public void sharedInTextIsTranslatedWithItsLanguages() throws Exception {
		// The text is padded with spaces, and the assertion below shows the app trims them; the
		// language extras replace the en/es pair saved in setUp.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, " gracias ")
				.putExtra("langFrom", "es").putExtra("langTo", "en");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		assertEquals("gracias", source().getText().toString());
		assertEquals("es", TranslatorPreferences.getString("langFrom", null));
		assertEquals("en", TranslatorPreferences.getString("langTo", null));
		// There is no click here: the shared text starts its translation on its own, and
		// loadTranslationPage then completes it.
		TestSupport.loadTranslationPage();
		assertEquals("thank you", translation());

		// The shared text is read once: text typed afterwards stays on the next resume.
		source().setText("hello");
		// The typed text survives a pause and resume, so the intent's text is not applied again on
		// resume.
		controller.pause().resume();
		assertEquals("hello", source().getText().toString());
	}

	/** Opens the picker from a language button, types the filter if given and picks that row. */
	private void pick(int button, String filter, String language) throws Exception {
		click(button);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LanguagePickerActivity);
		// With a filter, waitForMainLooper gives the filtered list its 5 s to settle before the
		// rows are searched.
		if (filter != null) {
			((EditText) activity.findViewById(R.id.list)).setText(filter);
			TestSupport.waitForMainLooper();
		}
		ListView list = (ListView) activity.findViewById(R.id.listview);
		int row = 0;
		// The loop has no bound, so the language must be in the list.
		while (!language.equals(list.getAdapter().getItem(row))) {
			row++;
		}
		// row serves as both position and id.
		list.performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
	}

	private String label(int button) {
		return ((TextView) activity.findViewById(button)).getText().toString();
	}

	@Test
	public void languagesArePickedMostUsedFirstPersistedAndSwapped() throws Exception {
		start();
		pick(R.id.btnLangTo, "Fren", "French");
		assertEquals("French", label(R.id.btnLangTo));
		assertEquals("fr", TranslatorPreferences.getString("langTo", null));
		// German is picked twice so its count, 2, is above French's 1; those counts decide the
		// order checked below.
		pick(R.id.btnLangFrom, null, "German");
		pick(R.id.btnLangFrom, null, "German");
		assertEquals("de", TranslatorPreferences.getString("langFrom", null));

		click(R.id.btnLangFrom);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Most used first: German (2 picks), then French (1), then the rest, where Afrikaans comes
		// first.
		assertEquals("German", list.getAdapter().getItem(0));
		assertEquals("French", list.getAdapter().getItem(1));
		assertEquals("Afrikaans", list.getAdapter().getItem(2));
		// Popping the picker off the back stack puts the translator screen and its flip button
		// back.
		activity.getSupportFragmentManager().popBackStack();
		ShadowLooper.idleMainLooper();

		// Flipping swaps both the button labels and the stored codes.
		click(R.id.btnLangFlip);
		assertEquals("French", label(R.id.btnLangFrom));
		assertEquals("German", label(R.id.btnLangTo));
		assertEquals("fr", TranslatorPreferences.getString("langFrom", null));
		assertEquals("de", TranslatorPreferences.getString("langTo", null));
	}

	@Test
	public void shareButtonSendsTheTranslationToTheChosenApp() {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.chat";
		app.activityInfo.name = "com.example.chat.ShareActivity";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "com.example.chat";
		app.activityInfo.applicationInfo.nonLocalizedLabel = "Chat";
		start();
		// Registered after start() and before the share click, which lists the apps that accept a
		// text/plain ACTION_SEND.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		// The shown entry's translation is set directly through the static Main.THIS with no
		// translation run, and the share sends this text.
		Main.THIS.entry.TranslatedText = "hola";
		click(R.id.btnShare);

		// The list holds every app that takes shared text, this one too.
		ListView apps = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		int row = 0;
		// Searches by package name because other apps may come before this one in the list.
		while (!"com.example.chat".equals(((ResolveInfo) apps.getAdapter().getItem(row)).activityInfo.packageName)) {
			row++;
		}
		apps.performItemClick(null, row, row);
		// The chosen app receives ACTION_SEND addressed to its activity class, carrying the
		// translation as EXTRA_TEXT.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.chat.ShareActivity", sent.getComponent().getClassName());
		assertEquals("hola", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Every entry is en to es with an empty romanization; only the two texts differ.
	 */
	private static Entry entry(String from, String to) {
		Entry entry = new Entry();
		entry.setLangFrom("en");
		entry.setLangTo("es");
		entry.FromText = from;
		entry.TranslatedText = to;
		entry.RomanizedToText = "";
		return entry;
	}

	@Test
	public void historyListsFiltersRemovesReopensAndFeedsFavorites() {
		start();
		HistoryManager history = HistoryManager.getHistory(activity);
		history.addNewEntry(entry("cat", "gato"));
		history.addNewEntry(entry("book", "libro"));
		history.addNewEntry(entry("hello", "hola"));
		// Drawer item 1 is the history list that the rest of the test reads.
		activity.selectItem(1);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.ListView01);
		assertEquals(3, list.getAdapter().getCount());

		// Position 2 is cat, the oldest, since the list shows newest first; removing it leaves
		// hello at 0 and book at 1.
		list.getAdapter().getView(2, null, list).findViewById(R.id.btnRemove).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("book", history.getEntry(1).FromText);

		// hello is entry 0, book entry 1: the one row left by the filter must open book.
		((EditText) activity.findViewById(R.id.search_box)).setText("boo");
		assertEquals(1, list.getAdapter().getCount());
		// The adapter's own id for row 0 is passed, so the click reaches book's entry and not
		// entry 0.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		ShadowLooper.idleMainLooper();
		assertEquals("book", source().getText().toString());
		assertEquals("libro", translation());

		// This click on the translator screen puts the shown entry, book, into favorites.
		click(R.id.btnHistory);
		assertEquals("book", HistoryManager.getFavorites(activity).getEntry(0).FromText);

		// A long click on the clear button empties the whole history.
		activity.findViewById(R.id.btnClearText).performLongClick();
		assertEquals(0, history.getSize());
	}

	/** Translates with the stored count set to count; true when an upgrade prompt followed. */
	private boolean promptsAt(int count) {
		// The count is saved before the click; the translation reads it and, as the test shows,
		// adds one unless the app is pro.
		TranslatorPreferences.saveInt(Main.USAGE_COUNT, count);
		// Snapshots of the last permission request and the dialog count, compared after the click
		// by reference and by size.
		Object request = shadowOf(activity).getLastRequestedPermission();
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(R.id.btnTranslate);
		// The prompt is either the upgrade alert or an interstitial, which first asks for location.
		return shadowOf(activity).getLastRequestedPermission() != request || ShadowDialog.getShownDialogs().size() > dialogs;
	}

	@Test
	public void usageCountPromptsOnThirdAndFourteenthUseButNotForPro() {
		start();
		source().setText("hello");
		// Count 3 prompts and leaves 4, counts 4 and 7 do not prompt, and count 14 prompts again.
		assertTrue(promptsAt(3));
		assertEquals(4, TranslatorPreferences.getInt(Main.USAGE_COUNT, 0));
		assertFalse(promptsAt(4));
		assertFalse(promptsAt(7));
		assertTrue(promptsAt(14));

		// Once purchased, no prompt comes and the count stays at 3, so the pro version does not
		// count translations.
		TranslatorPreferences.setPurchased();
		assertFalse(promptsAt(3));
		assertEquals(3, TranslatorPreferences.getInt(Main.USAGE_COUNT, 0));
	}
}
