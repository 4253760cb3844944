// Stand-in for the Facebook sharing SDK (com.facebook.share.widget.ShareDialog), which is not
// served and needs the Facebook app. canShow answers false, so the app never opens this dialog;
// the text still reaches the chosen app through the app's own share intent.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public ShareDialog(Activity activity)
	{
	}

	public static boolean canShow(Class<?> contentType)
	{
		return false;
	}

	public void show(ShareLinkContent content)
	{
	}
}
