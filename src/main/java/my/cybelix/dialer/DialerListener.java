/*
 * An AccountListener that holds a DialerActivity reference and declares no methods.
 */
package my.cybelix.dialer;

import my.cybelix.session.account.AccountListener;

final class DialerListener implements AccountListener {
	
	final DialerActivity activity;

	DialerListener(DialerActivity activity) {
		this.activity = activity;
	}

}
