// Stand-in for the Facebook sharing SDK (com.facebook.share.widget.MessageDialog), which is not
// served and needs the Messenger app. show puts nothing on screen; the text still reaches the
// chosen app through the app's own share intent.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog
{
	public MessageDialog(Activity activity)
	{
	}

	public void show(ShareLinkContent content)
	{
	}
}
