/*
 * Renders the app's start screen once without a device and reports it: main starts the stub server
 * on a free port, hands its address to Screen through a system property and runs Screen as a JUnit
 * test under Robolectric. Screen saves every server URL preference before building MainActivity,
 * so the activity reads them at startup, then walks the view tree printing the visible texts and
 * draws the decor view into a PNG. The process exit status is 0 only when Screen passed.
 */
package com.fenbevan.android.translator.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.wotd.WordManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.StubServer;

/**
 * The start: Robolectric is the host. It creates App and MainActivity as the manifest declares,
 * with the app's URL settings pointing at the stub server; then this prints the texts on the
 * screen and writes target/screen.png.
 */
public class Start {
	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Robolectric loads Screen in its own class loader: the address goes through a property.
		StubServer server = StubServer.start(0);
		System.setProperty("stub.server", server.getBaseUrl());
		Result result = JUnitCore.runClasses(Screen.class);
		// The server is stopped whether or not the test passed, since System.exit below ends the
		// process.
		server.stop();
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w411dp-h891dp")
	public static class Screen {
		@Test
		public void show() throws Exception {
			String base = System.getProperty("stub.server");
			// The LANGFROM, LANGTO, TEXT and LANG placeholders stay in the saved URLs, to be
			// filled in by the app for each request.
			TranslatorPreferences.saveString(TranslatorPreferences.TRANSLATION_PAGE_URL, base + "/m/translate#LANGFROM/LANGTO/TEXT");
			TranslatorPreferences.saveString(TranslatorPreferences.TRANSLATION_REQUEST_URL, base + "/translate_a/single");
			TranslatorPreferences.saveString(TranslatorPreferences.SPEECH_URL, base + "/translate_tts?ie=UTF-8&total=1&idx=0&client=tw-ob&tl=LANG&q=TEXT");
			TranslatorPreferences.saveString(TranslatorPreferences.DICTIONARY_UPLOAD_URL, base);
			TranslatorPreferences.saveString(WordManager.WOTD_URL, base + "/wotd");

			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			View root = activity.getWindow().getDecorView();
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: target/screen.png");
		}

		private static void print(View view) {
			// Views that are not shown, or whose ancestor is hidden, print nothing, though the
			// walk still goes into their children.
			if (view instanceof TextView && view.isShown()) {
				TextView text = (TextView) view;
				// An empty text prints its hint in brackets, so an empty EditText with the hint
				// "Enter text" prints "EditText: [Enter text]".
				System.out.println(view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
