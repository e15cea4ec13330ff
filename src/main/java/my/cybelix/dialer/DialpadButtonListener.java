/*
 * Handles dialpad buttons for DialerActivity. The call button dials the entered number. The SMS
 * button opens MessagesActivity and passes the number as EXTRA_ADDRESS when one is entered.
 */
package my.cybelix.dialer;

import android.content.Intent;

import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.dialer.widget.DialpadListener;
import my.cybelix.messages.MessagesActivity;

final class DialpadButtonListener implements DialpadListener {
	
	final DialerActivity activity;
	
	private DialpadButtonListener(DialerActivity activity) {
		this.activity = activity;
	}

	DialpadButtonListener(DialerActivity activity, byte b) {
		this(activity);
	}

	@Override
	public final void onNumberChanged(String number, int cursor) {}

	@Override
	public final void onButtonPressed(int buttonId) {				
		if (buttonId==R.id.dialpad_btn_call) {
			activity.dial(activity.dialpad.getNumber());
		} else if (buttonId == R.id.dialpad_btn_sms) {
			Intent smsActivity = new Intent(activity, MessagesActivity.class);
			// With an empty number, MessagesActivity starts without an address extra.
			if (activity.dialpad.getNumber().length() > 0) {
				String address = activity.dialpad.getNumber();
				// The dialpad is cleared before parsing, so when parsing returns null the method
				// returns with no screen opened.
				activity.dialpad.clearNumber();
				Uri smsUri = Uri.parse(address);
				if (smsUri == null) {
					return;
				}
				smsActivity.putExtra("EXTRA_ADDRESS", smsUri.getUri());
			}
			activity.startActivity(smsActivity);
		}
	}
}
