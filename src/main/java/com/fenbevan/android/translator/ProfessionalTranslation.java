/*
 * Shows a promotional dialog for paid human translation after logging a Flurry event. "Contact Us"
 * opens an email draft through Utilities.sendEmail with a fixed address and subject and an empty
 * body, "Close" dismisses the dialog, and cancelling it does nothing further.
 */
package com.fenbevan.android.translator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.util.Utilities;

public class ProfessionalTranslation {
	
	public static void showDialog(final Activity activity) {
		// Logged each time the dialog is requested, before anything is shown.
		FlurryAgent.logEvent("professional-translation");
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle("Professional Traanslation");

		String message = "Trusted translation when you need it. "+
			"Linguistic excellence is our core, our clients are our heart.\n\n"+
			"Translation Services - your one-stop solution for quality translation for a wide range of documents from all major languages.\n\n"+
			"Acme Linguistics makes it easy to get a perfect human translation. "+
			"Email us at info@acme-linguistics.example to get started!\n\n"+
			"We will select the best translation expert for your project. " +
			"When your translation is ready, it will be sent for your review and approval.";
			
		alert.setMessage(message);

		alert.setPositiveButton("Contact Us", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String subject = "Request for professional translation";
				String body = "";
				String to = "info+protran@acme-linguistics.example";
				// The final argument is passed as null.
				Utilities.sendEmail(activity, to, subject, body, null);
			}
		});

		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		// An empty listener, so cancelling only closes the dialog.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		alert.show();
	}
}
