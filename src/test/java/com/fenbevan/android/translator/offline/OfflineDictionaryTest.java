/*
 * Tests the offline dictionary screens against dictionaries that writeDictionary builds in the
 * application's folder. It covers listing them while skipping unreadable files, opening an index
 * and moving its list to a typed word, showing an entry in HtmlDisplayActivity and following its
 * link back, and the settings list. It also covers uploading, on Wi-Fi, the dictionaries the stub
 * server lacks. Folder reads and uploads run on AsyncTask's serial executor, so each step that
 * starts them is followed by waitForBackgroundWork.
 */
package com.fenbevan.android.translator.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.TestSupport;
import com.fenbevan.android.translator.offline.engine.Dictionary;
import com.fenbevan.android.translator.offline.engine.HtmlEntry;
import com.fenbevan.android.translator.util.TranslatorPreferences;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineDictionaryTest {
	/**
	 * This test's dictionary folder, emptied in setUp; writeDictionary writes into it.
	 */
	private File dictDir;

	/**
	 * Each test is a fresh start of the program: the dictionary folder of this test's application,
	 * and an uploader that has not run yet in this process.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
		// Clears the cached DictionaryApplication and the uploader's in-progress flag, then
		// getInstance builds a new one for this test's application.
		setStatic(DictionaryApplication.class, "instance", null);
		setStatic(DictionaryUploader.class, "isInProgress", false);
		DictionaryApplication.getInstance(RuntimeEnvironment.getApplication());
		dictDir = DictionaryApplication.getDictDir();
		// The application's folders outlive the test.
		dictDir.mkdirs();
		// mkdirs has just run, so the folder exists and listFiles gives an array; only files
		// directly inside it are deleted.
		for (File file : dictDir.listFiles()) {
			file.delete();
		}
	}

	@Test
	public void listOpenSearchShowEntryFollowLinkAndSettings() throws Exception {
		writeDictionary("en.quickdic", "English words");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drawer item 2 is the dictionary manager; its folder read runs in the background, hence
		// the wait.
		main.selectItem(2);
		ShadowLooper.idleMainLooper();
		waitForBackgroundWork();
		View manager = contentView(main);
		LinearLayout list = (LinearLayout) manager.findViewById(R.id.dictionaryList);
		// Child 0 of the list is the dictionary's dictInfo label and child 1 is the button that
		// opens its index.
		assertEquals("English words", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, manager.findViewById(R.id.noDictionariesText).getVisibility());

		// The offline settings list the dictionaries on the device.
		manager.findViewById(R.id.offlineSettingsButton).performClick();
		Intent settingsIntent = shadowOf(main).getNextStartedActivity();
		// Settings opens as a separate activity from the recorded intent, so it is built by hand
		// with that intent.
		Activity settings = Robolectric.buildActivity(DictionaryManagerActivity.SettingsActivity.class, settingsIntent).setup().get();
		android.preference.PreferenceFragment preferences = (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListPreference defaultDic = (ListPreference) preferences.findPreference(settings.getString(R.string.defaultDicKey));
		// Entries are the dictInfo labels and entry values are the file names, one pair per
		// dictionary.
		assertArrayEquals(new CharSequence[] { "English words" }, defaultDic.getEntries());
		assertArrayEquals(new CharSequence[] { "en.quickdic" }, defaultDic.getEntryValues());
		// openEachList clicks every ListPreference on the screen, opening each list with these
		// entries.
		TestSupport.openEachList(preferences.getPreferenceScreen());

		// The index button opens the index; typing moves the list to the word.
		((Button) list.getChildAt(1)).performClick();
		ShadowLooper.idleMainLooper();
		View dictionary = contentView(main);
		ListView rows = (ListView) dictionary.findViewById(R.id.rowList);
		((EditText) dictionary.findViewById(R.id.searchText)).setText("world");
		// The index is sorted, apple 0, hello 1, world 2, although writeDictionary adds the rows
		// as world, hello, apple; typing world selects row 2.
		assertEquals(2, rows.getSelectedItemPosition());

		// A row shows its entry; its dictionary link returns the word, and the list moves to it.
		rows.performItemClick(null, 1, 1);
		// Row 1, hello, whose HTML links to apple, is opened for a result, so the entry's answer
		// comes back through receiveResult below.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(HtmlDisplayActivity.class.getName(), started.intent.getComponent().getClassName());
		HtmlDisplayActivity entry = Robolectric.buildActivity(HtmlDisplayActivity.class, started.intent).setup().get();
		WebView webView = (WebView) entry.findViewById(R.id.webView);
		assertEquals(helloHtml(), shadowOf(webView).getLastLoadDataWithBaseURL().data);
		// The link is followed offline too.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The dictionary link is handled even with no network: shouldOverrideUrlLoading returns
		// true and the activity finishes with RESULT_OK.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, HtmlEntry.formatQuickdicUrl("apple")));
		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		// The entry's result is handed to the main activity by hand, and the list then selects
		// apple, row 0.
		shadowOf(main).receiveResult(started.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertEquals(0, rows.getSelectedItemPosition());
	}

	@Test
	public void emptyFolderBrokenFileAndAbsentWord() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.selectItem(2);
		ShadowLooper.idleMainLooper();
		waitForBackgroundWork();
		View manager = contentView(main);
		TextView noDictionaries = (TextView) manager.findViewById(R.id.noDictionariesText);
		assertEquals(View.VISIBLE, noDictionaries.getVisibility());
		// The empty-folder message names the folder's absolute path.
		assertEquals("No dictionaries found in " + dictDir.getAbsolutePath(), noDictionaries.getText().toString());

		// A file that is not a dictionary is left out; the folder is read again on return.
		Files.write(new File(dictDir, "broken.quickdic").toPath(), "not a dictionary".getBytes("UTF-8"));
		// broken.quickdic holds plain text, not a dictionary, next to one readable dictionary.
		writeDictionary("en.quickdic", "English words");
		// The pause and resume start the folder read that the next line waits for.
		controller.pause().resume();
		waitForBackgroundWork();
		LinearLayout list = (LinearLayout) manager.findViewById(R.id.dictionaryList);
		// Two children are one dictionary's label and index button, so the broken file adds
		// nothing.
		assertEquals(2, list.getChildCount());
		assertEquals("English words", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, noDictionaries.getVisibility());

		// A word that the index lacks brings the list to the nearest row.
		((Button) list.getChildAt(1)).performClick();
		ShadowLooper.idleMainLooper();
		View dictionary = contentView(main);
		EditText search = (EditText) dictionary.findViewById(R.id.searchText);
		ListView rows = (ListView) dictionary.findViewById(R.id.rowList);
		search.setText("banana");
		// banana falls between apple and hello, so hello, row 1, is selected; zebra is past world
		// and selects the last row, 2.
		assertEquals(1, rows.getSelectedItemPosition());
		search.setText("zebra");
		assertEquals(2, rows.getSelectedItemPosition());
	}

	@Test
	public void onWifiAskThenUploadOnlyTheDictionariesTheServerLacks() throws Exception {
		StubServer server = TestSupport.useStubServer();
		// The nanoTime suffix keeps these names apart from files earlier tests left in the store,
		// because the server is shared by the JVM.
		String held = "held" + System.nanoTime() + ".quickdic";
		String lacking = "lacking" + System.nanoTime() + ".quickdic";
		writeDictionary(held, "Held");
		writeDictionary(lacking, "Lacking");
		File serverCopy = new File(server.getStoreDir(), held);
		// The server already holds a file under held's name with other bytes, and the test checks
		// it keeps them.
		Files.write(serverCopy.toPath(), "the server's copy".getBytes("UTF-8"));
		useWifi();

		// Building the activity is enough to raise the upload question once the background folder
		// read is done.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitForBackgroundWork();
		clickYesOnUploadQuestion();
		waitForBackgroundWork();

		// The lacking dictionary arrives byte for byte, the held copy is unchanged, so it was not
		// sent, and no .zip is left in the dictionary folder.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(dictDir, lacking).toPath()),
				Files.readAllBytes(new File(server.getStoreDir(), lacking).toPath())));
		assertEquals("the server's copy", new String(Files.readAllBytes(serverCopy.toPath()), "UTF-8"));
		assertEquals(0, dictDir.list((dir, name) -> name.endsWith(".zip")).length);
	}

	@Test
	public void aRefusedUploadIsKeptAndSentOnTheNextStart() throws Exception {
		StubServer server = TestSupport.useStubServer();
		String name = "later" + System.nanoTime() + ".quickdic";
		writeDictionary(name, "Later");
		useWifi();
		// A store folder that cannot be written makes the server answer the upload with 500.
		File store = server.getStoreDir();
		File storeAside = new File(store.getPath() + ".aside");
		// The real store is moved aside and a plain file put at its path; the finally block
		// restores the store even if an assertion fails.
		assertTrue(store.renameTo(storeAside));
		try {
			new FileOutputStream(store).close();
			Robolectric.buildActivity(MainActivity.class).setup();
			waitForBackgroundWork();
			clickYesOnUploadQuestion();
			waitForBackgroundWork();
		} finally {
			store.delete();
			assertTrue(storeAside.renameTo(store));
		}
		// The upload's zip file name is kept in preferences, and the dictionary is the zip's first
		// entry.
		String uploadFileName = TranslatorPreferences.getString("UploadDictionariesFileName", null);
		ZipFile zip = new ZipFile(uploadFileName);
		assertEquals(name, zip.entries().nextElement().getName());
		zip.close();

		// The next start (a new process) uploads it again under the same name, without asking.
		setStatic(DictionaryUploader.class, "isInProgress", false);
		// Clearing the flag as setUp does makes this start behave like a new process.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Two waits: the second covers steps that the first batch queued after it ran.
		waitForBackgroundWork();
		waitForBackgroundWork();
		assertTrue(new File(store, name).exists());
		// The stored name is unchanged, and the zip is deleted once the upload succeeds.
		assertEquals(uploadFileName, TranslatorPreferences.getString("UploadDictionariesFileName", null));
		assertFalse(new File(uploadFileName).exists());
	}

	/**
	 * Rows apple, hello (whose entry links to apple) and world in the index "EN".
	 */
	private void writeDictionary(String fileName, String dictInfo) throws Exception {
		// The dictInfo string becomes the label shown in the manager list and in settings.
		Dictionary dictionary = new Dictionary(dictInfo);
		Dictionary.Index index = dictionary.addIndex("EN");
		// Rows are added in the reverse of the order the index list shows them.
		index.addRow("world", dictionary.addEntry("<b>world</b>"));
		index.addRow("hello", dictionary.addEntry(helloHtml()));
		index.addRow("apple", dictionary.addEntry("<b>apple</b>"));
		RandomAccessFile raf = new RandomAccessFile(new File(dictDir, fileName), "rw");
		try {
			dictionary.write(raf);
		} finally {
			raf.close();
		}
	}

	private static String helloHtml() {
		// The link uses HtmlEntry's own quickdic URL format, the same one the test later passes to
		// shouldOverrideUrlLoading.
		return "<b>hello</b>, see <a href=\"" + HtmlEntry.formatQuickdicUrl("apple") + "\">apple</a>";
	}

	private static View contentView(MainActivity main) {
		// The view of whichever fragment the drawer last put into content_frame.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static void useWifi() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network, which the upload tests need before the app asks to share.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void clickYesOnUploadQuestion() {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Only the start of the message is matched.
		assertTrue(shadowOf(question).getMessage().toString().startsWith("Would you like to share offline dictionaries?"));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The folder reads and the uploader's steps run one after another on AsyncTask's serial
	 * executor and post to the main looper: wait until the steps queued so far are done, then run what they posted.
	 */
	private static void waitForBackgroundWork() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// Queued on the same serial executor, the countdown runs only after every task queued
		// before it; the 20 s limit fails the test instead of hanging.
		AsyncTask.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reflection reaches private static fields; a value of null clears a reference and false
	 * clears a flag.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
