/*
 * An empty SettingsListener that keeps a CallbackActivity reference and declares no methods of its
 * own.
 */
package my.cybelix.dialer;

import my.cybelix.session.settings.SettingsListener;

final class CallbackListener implements SettingsListener {
	
	final CallbackActivity activity;
	
	CallbackListener(CallbackActivity activity) {
		this.activity = activity;
	}
}
