/*
 * Counts app launches in a private preferences file and, once enough launches and time have
 * passed, shows a three-button dialog asking the user to rate the app. app_launched is meant to
 * run on each start: it bumps the counter and records the first launch time. It then passes its
 * still-uncommitted editor to showRateDialog, so the dialog's opt-out choice is written through
 * the same editor. A stored dontshowagain flag stops all counting and prompting. Showing the
 * dialog and pressing each button log an analytics event.
 */
package com.fenbevan.android.translator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class AppRater {
    private final static String APP_TITLE = "Talking Translator";//App Name
    private final static int DAYS_UNTIL_PROMPT = 1;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 4;//Min number of launches

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater",
                Context.MODE_PRIVATE);
        // Once the user has opted out, return before touching the counter, so nothing more is
        // written.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time has been saved yet, so this run becomes the first
        // launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // One day in milliseconds is 86,400,000, which fits in an int. Example: a fourth
            // launch two days after the first passes both checks. A fourth launch one hour after
            // the first does not, and every later launch checks again.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
            	// The dialog shows without blocking, so the commit below runs first. The editor
            	// stays usable for the No Thanks button afterwards.
            	showRateDialog(mContext, editor);
            }
        }

        // Commits after the checks, so the counter and first-launch time are saved together
        // whether or not the dialog was shown.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
    	FlurryAgent.logEvent("rate-app-show");
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getString(R.string.app_rater_title, APP_TITLE));

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText(mContext.getString(R.string.app_rater_message, APP_TITLE));
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(mContext.getString(R.string.app_rater_title, APP_TITLE));
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	FlurryAgent.logEvent("rate-app-rate");
                // Opens the store listing for this package through a market-scheme view intent,
                // then closes the dialog.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText(mContext.getString(R.string.app_rater_later));
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	FlurryAgent.logEvent("rate-app-later");
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(mContext.getString(R.string.app_rater_no_thanks));
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	FlurryAgent.logEvent("rate-app-no-thanks");
                // Allows showRateDialog to be called without an editor; in that case No Thanks
                // only closes the dialog.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    // Committing here also saves any other changes still pending on the shared
                    // editor.
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
