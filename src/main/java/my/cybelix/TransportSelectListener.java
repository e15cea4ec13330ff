/*
 * Saves the transport picked in a choice dialog and then closes the dialog.
 */
package my.cybelix;

import android.content.DialogInterface;

import com.jalvatra.util.Log;

final class TransportSelectListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;
	
	TransportSelectListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// Maps the item index to the stored value: 0 gives 1, 1 gives 0, and 2 gives 1.
		int j = Math.abs(i - 1);
		Log.d("Transport changed: " + j);
		VippieApplication.getSettings().setTransport(j);
		dialoginterface.dismiss();
	}
}
