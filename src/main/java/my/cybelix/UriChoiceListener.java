/*
 * Handles a pick from a list of a contact's URIs. The chosen index selects from getUris, so that
 * array must match the list's order. The URI and mode go to VippieApplication.handleNumber before
 * the dialog closes.
 */
package my.cybelix;

import android.content.Context;
import android.content.DialogInterface;

import com.jalvatra.util.Uri;

import my.cybelix.contacts.PhoneTypes;

final class UriChoiceListener implements DialogInterface.OnClickListener {
	
	final int mode;
	final PhoneTypes choices;
	final Context context;

	UriChoiceListener(PhoneTypes contact, Context ctx, int mode_) {
		choices = contact;
		context = ctx;
		mode = mode_;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri u = choices.getUris()[which];
		VippieApplication.handleNumber(context, u, mode);
		dialog.dismiss();
	}
}
