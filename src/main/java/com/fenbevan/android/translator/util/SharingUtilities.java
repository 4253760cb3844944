/*
 * Builds an in-app share chooser for a plain-text subject and body. showShareOptionsDialog queries
 * the activities that accept ACTION_SEND text/plain, sorts them by app label, and lists them
 * through ShareAdapter inside an AlertDialog held in the static dialog field. A tap passes the row
 * position to performSharing, which logs the channel, text and package to Flurry. It opens a
 * Facebook share dialog for packages containing "facebook", then starts an explicit send intent
 * for the chosen activity.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SharingUtilities {

	/**
	 * Used as the package name of the explicit component that performSharing builds for the Drive
	 * upload activity.
	 */
	private final static String	            CLIPBOARD	= "com.google.android.apps.docs";
	/**
	 * Holds the most recently created share dialog; the item click listener dismisses whatever
	 * this refers to at click time.
	 */
	static private AlertDialog	dialog;

	public static void showShareOptionsDialog(final Activity activity, final String subject, final String text) {

		Intent shareIntent;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
		// Sorts resInfo in place by case-insensitive app label, loading both labels on every
		// comparison; adapter positions follow this sorted order.
		Collections.sort(resInfo, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				String ls, rs;
				ls = lhs.activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
				rs = rhs.activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
				return ls.compareToIgnoreCase(rs);
			}
		});
		// toArray returns Object[], so the adapter and performSharing cast each item back to
		// ResolveInfo.
		final ShareAdapter adapter = new ShareAdapter(activity, resInfo.toArray());

		ListView lv = new ListView(activity);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performSharing(position, activity, adapter, text, subject);
				dialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Share");
		builder.setView(lv);
		dialog = builder.create();
		dialog.show();
	}

	private static void performSharing(int position, final Activity activity, final ShareAdapter adapter, String text, String subject) {
		// The position indexes the same sorted array the list shows, so it maps straight back to
		// the tapped app.
		ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(position);
		String channel = resolveInfo.activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();

		Utilities.flurryMap.clear();
		Utilities.flurryMap.put("channel", channel);
		Utilities.flurryMap.put("text", text);
		Utilities.flurryMap.put("package", resolveInfo.activityInfo.packageName);
		FlurryAgent.logEvent("share", Utilities.flurryMap);

		// This is a separate if, not part of the chain below, so after the Facebook dialog opens,
		// an explicit intent below is still started for the same activity.
		if (resolveInfo.activityInfo.packageName.contains("facebook")) {
			fbShare(activity, text, resolveInfo.activityInfo.packageName);
		}
		// The Drive upload activity gets the same text intent, but its component uses the fixed
		// CLIPBOARD package instead of the resolved package name.
		if (("com.google.android.apps.docs.shareitem.UploadSharedItemActivity").equals(resolveInfo.activityInfo.name)) {
			Intent shareIntent;
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			ComponentName cn = new ComponentName(CLIPBOARD, "com.google.android.apps.docs.shareitem.UploadSharedItemActivity");
			shareIntent.setComponent(cn);
			activity.startActivity(shareIntent);
		} else {

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			// setClassName targets the exact activity the user tapped, so no second chooser
			// appears.
			shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(shareIntent);
		}
	}

	protected void showShareSoundOptionsDialog(Activity activity, String text) {

		Uri bmpUri = null;
		String filePath = null;
		Intent shareIntent;

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("audio/mp3");
		bmpUri = Uri.parse(filePath);
		shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_sound)));
	}

	/**
	 * Both branches share the fixed store link as content URL and the fixed image, with the text
	 * as title. A package name containing "orca" gets MessageDialog. Any other package gets
	 * ShareDialog only when it reports that it can show link content, and otherwise nothing is
	 * shown.
	 */
	private static void fbShare(final Activity activity, String text, String packageName) {
		final String link = "https://play.google.com/store/apps/details?id=com.fenbevan.android.translator.enes.a";
		final String pic = "https://lh4.ggpht.com/4ExhdGgyIlp55vl3DjjNejhncnM5f8Y2lR_ZxacrY1o-i1Npp-XWqTP7GOnVxEkAWVg=w200-rw";
		if (packageName.contains("orca")) {
			ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentTitle(text).setContentDescription(null)
					.setContentUrl(Uri.parse(link)).setImageUrl(Uri.parse(pic));

			MessageDialog dialog = new MessageDialog(activity);
			dialog.show(builder.build());
		} else if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(text).setContentDescription(null)
					.setContentUrl(Uri.parse(link)).setImageUrl(Uri.parse(pic)).build();
			ShareDialog shareDialog = new ShareDialog(activity);
			shareDialog.show(linkContent);
		}
	}

	/**
	 * Stored as each row's tag so that recycled rows reuse their label and icon views without
	 * another findViewById.
	 */
	static class ViewHolder {
		TextView	name;
		ImageView	logo;
	}

	/**
	 * Items are the ResolveInfo entries as an Object[]; getView casts them back.
	 */
	public static class ShareAdapter extends BaseAdapter {

		private LayoutInflater	mInflater;
		Object[]				items;
		Context					context;

		public ShareAdapter(Context context, Object[] items) {
			mInflater = LayoutInflater.from(context);
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; a recycled one already
			// carries its holder in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_share_list_white, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_share_adapter);
				holder.logo = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			android.content.pm.ActivityInfo activityInfo;
			activityInfo = ((ResolveInfo) items[position]).activityInfo;

			// Drive's send-to-clipboard activity is shown with a fixed "Copy to clipboard" label
			// and a copy icon rather than its app label and icon.
			if (("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")
					.equals(activityInfo.name)) {
				holder.name.setText("Copy to clipboard");
				holder.logo.setImageResource(R.drawable.copy);
			} else {
				holder.name.setText(activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());

				holder.logo.setImageDrawable(activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
			}
			return convertView;
		}
	}
}
