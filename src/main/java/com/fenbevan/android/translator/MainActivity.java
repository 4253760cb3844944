/*
 * Hosts the app's screens. onCreate inflates the drawer layout, fills the drawer from
 * R.array.drawer_items and shows the translator, then runs launch-time work: the rating counter,
 * first-run setup, the word of the day alarm and dictionary upload. A drawer pick either swaps the
 * fragment in content_frame or opens a dialog or activity on top. Activity results and permission
 * answers are passed on to the translator fragment through Main.THIS.
 */
package com.fenbevan.android.translator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.billing.BillingHelper;
import com.fenbevan.android.translator.history.HistoryListView;
import com.fenbevan.android.translator.kiip.App;
import com.fenbevan.android.translator.offline.DictionaryManagerActivity;
import com.fenbevan.android.translator.offline.DictionaryUploader;
import com.fenbevan.android.translator.util.Help;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.RunOnce;
import com.fenbevan.android.translator.util.SMSHelper;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.util.Timer;

/**
 * The main activity: a navigation drawer over R.id.content_frame, which shows the translator
 * (Main) and the screens that the drawer opens.
 */
public class MainActivity extends FragmentActivity {
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	public static Timer timer = new Timer();
	/**
	 * Display density, set in onCreate, where 1 is the 160 dpi baseline; it stays 1 until an
	 * activity is created.
	 */
	public static float deviceScale = 1;

	/**
	 * The history or favorites entry to open in the translator; -1 when nothing is pending.
	 */
	public int HistoryIndex = -1;
	/**
	 * Pairs with HistoryIndex: the same history-or-favorites code that showHistory hands to
	 * HistoryListView, or -1 when nothing is pending.
	 */
	public int HistoryOrFavorites = -1;
	/**
	 * The drawer item shown now, so picking it again does nothing; -1 lets any item open.
	 */
	public int previousDrawerIndex = -1;

	/**
	 * One translator instance for the activity's life, so going back to the translator reuses the
	 * same fragment object.
	 */
	private final Main main = new Main();
	private DrawerLayout drawerLayout;
	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		deviceScale = getResources().getDisplayMetrics().density;
		App.setActivity(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.drawer_items)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		showMainFragment();

		AppRater.app_launched(this);
		RunOnce.runOnce(this);
		if (Preferences.isWotdNotificationEnabled(this)) {
			AlarmService.startAlarm(this);
		}
		DictionaryUploader.uploadDictionaries(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Main reads the intent on resume: shared text is translated, a tapped word notification
		// opens the word of the day.
		setIntent(intent);
		showMainFragment();
	}

	public void showMainFragment() {
		showFragment(main);
	}

	private void showFragment(Fragment fragment) {
		// replace removes whatever fragment the frame held, so only one screen shows at a time.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	private void showHistory(int historyOrFavorites) {
		Fragment fragment = new HistoryListView();
		Bundle args = new Bundle();
		args.putInt(HistoryListView.HistoryOrFavorites, historyOrFavorites);
		fragment.setArguments(args);
		showFragment(fragment);
	}

	public void selectItem(int position) {
		drawerLayout.closeDrawer(GravityCompat.START);
		// The drawer is closed first, so it also closes when the pick changes nothing.
		if (position == previousDrawerIndex) {
			return;
		}
		switch (position) {
		case 0:
			showMainFragment();
			break;
		case 1:
			showHistory(0);
			break;
		case 2:
			showFragment(new DictionaryManagerActivity());
			break;
		case 3:
			showHistory(1);
			break;
		case 4:
			showFragment(new WordOfTheDay());
			break;
		case 5:
			showFragment(new Help());
			break;
		case 6:
			// Items that open something on top return before previousDrawerIndex is set, so the
			// screen behind stays marked and the same item can be picked again.
			startActivityForResult(new Intent(this, Preferences.class), Main.PREFERENCES_REQUEST_CODE);
			return;
		case 7:
			BillingHelper.getPaidApp(true, this, true);
			return;
		case 8:
			SMSHelper.getSMS(this, Main.THIS);
			return;
		case 9:
			ProfessionalTranslation.showDialog(this);
			return;
		case 10:
			AppRater.showRateDialog(this, getSharedPreferences("apprater", MODE_PRIVATE).edit());
			return;
		}
		previousDrawerIndex = position;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of requests that the activity itself started, such as the in-app purchase, go to
		// the translator; those that a fragment started reach it through super.
		if ((requestCode >> 16) == 0 && Main.THIS != null) {
			Main.THIS.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission answers go to PermissionsManager together with both this activity and
		// Main.THIS.
		PermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this, Main.THIS);
	}
}
