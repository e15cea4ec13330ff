/*
 * Runnable that refreshes DialerActivity's status bar from the registration state. When
 * registered, it shows the account name. When connected but not registered, it shows a
 * trying-to-register text. Otherwise it shows a not-registered text. Each branch clears the
 * register text first.
 */
package my.cybelix.dialer;

import my.cybelix.R;
import my.cybelix.VippieApplication;

final class RegistrationStatusUpdater implements Runnable {
	
	final DialerActivity activity;
	
	RegistrationStatusUpdater(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.isRegistered()) {
			activity.statusBar.setRegister(null);
			String username = VippieApplication.getSettings().getUserName();
			String defaultDisplayname = VippieApplication.getSettings().getDisplayName();
			// For example, user name "user1" with display name "Desk" gives "user1 (Desk)", and an
			// empty display name gives just "user1".
			String info = "".equals(defaultDisplayname) ? username : username + String.format(" (%s)", defaultDisplayname);
			activity.statusBar.setAccount(info);
		} else if (activity.isConnected()) {
			activity.statusBar.setRegister(null);
			activity.statusBar.setRegisterRes(R.string.account_trying_register);
		} else {
			activity.statusBar.setRegister(null);
			activity.statusBar.setRegisterRes(R.string.account_not_registered);
		}
	}
}
