package my.cybelix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.jalvatra.sip.BaseSipManager;
import com.jalvatra.sip.SipConnection;
import com.jalvatra.sip.SipListener;
import com.jalvatra.util.Log;

import my.cybelix.contacts.auth.AppAuthenticator;
import my.cybelix.util.NotificationHelper;

/**
 * Application-wide SIP listener that drives registration, automatic retry and the status
 * notification.
 */
final class SipEventListener implements SipListener {

	@Override
	public final void onOpen(SipConnection sipConnection) {
		Log.i( "SipManager.onOpen" );
		// Starts registration when the connection opens, unless it is already registered.
		if( !sipConnection.isRegistered() ) {
			sipConnection.getRegistration().register();
		}
	}

	@Override
	public final void onReady() {
		
		Log.d( "VippieApplication sipManager ready" );
		// Registration is only started if the application allows it at this point. The
		// notification is refreshed either way.
		if( VippieApplication.isRegisterPossible() ) {
			Log.d( "VippieApplication handleSipManagerRegister" );
			VippieApplication.registrationController.sendRegister();
		}
		NotificationHelper.updateNotification( VippieApplication.appContext );
	}

	@Override
	public final void onClose() {
		Log.w( "SipManager.onClose" );
	}

	@Override
	public final void onRegistrationStarted() {
		Log.v( "SipManager.onRegistrationStarted()" );
		NotificationHelper.updateNotification( VippieApplication.appContext );
	}

	@Override
	public final void onRegistrationResult( int result, int previousState ) {
		
		Log.v( "SipManager.onRegistrationResult: " + result );
		
		switch( result ) {
			
		// Result 0 does nothing here beyond the notification refresh below.
		case 0:
			break;

		case 200:
			VippieApplication.resetRetryCount();
			// A successful result cancels any pending retry and turns automatic re-registration
			// back on.
			VippieApplication.autoRegisterHandler.removeMessages(1);
			VippieApplication.setAutoReregister(true);
			// Remembered in the settings file: the next start signs in without the login screen.
			VippieApplication.getSettings().getSettings().setBooleanSetting("settings_key_was_registered", true);
			VippieApplication.getSettings().getSettings().saveSettings();
			// The signed-in user becomes the app's account, which contacts and the address book
			// sync use; there is only one, so another user's account is removed first.
			Context context = VippieApplication.getAppContext();
			Account account = AppAuthenticator.getAccount(context);
			if (account == null || !account.name.equals(VippieApplication.getSettings().getUserName())) {
				if (account != null) AccountManager.get(context).removeAccountExplicitly(account);
				AccountManager.get(context).addAccountExplicitly(new Account(VippieApplication.getSettings().getUserName(),
						context.getString(R.string.account_type)), null, null);
			}
			
			// Runs only when the state actually changed, not on every refresh of the same
			// successful registration.
			if( result != previousState ) {
				VippieApplication.submitBackgroundTask();
			}
			break;

		case 408:
		case 503:
			// Falls through to the retry handling below.
			VippieApplication.onInternetConnectionError();
			// falls through to the retry handling
			
		default:
			//If we are here it means some error
			boolean realConnection = VippieApplication.isInternetAvailable();
			Log.d(String.format("AutoReregister enabled: %b internet: %b invalidRegAttempts: %d pid:%d"
					, VippieApplication.autoReregister
					, realConnection
					, VippieApplication.retryCount
					, Process.myPid()
				));
			
			// Retries only when automatic re-registration is on and a connection is present.
			// Otherwise any queued retry is cancelled.
			if( VippieApplication.autoReregister && realConnection ) {
				
				// check number of trials and set the delay of the next attempt
				VippieApplication.retryCount++;
				// The count is incremented before the check. Attempts 1 to 5 wait 5000 ms, and
				// attempt 6 and later wait 30000 ms.
				int retryExpire = 5000;
				if( VippieApplication.retryCount > 5 )
					retryExpire = 30000;
				
				Log.d("Next registration attempt after: " + retryExpire);
				VippieApplication.autoRegisterHandler.sendEmptyMessageDelayed(1, retryExpire);
			} else {
				VippieApplication.autoRegisterHandler.removeMessages(1);
			}
			
			break;
			
		// Only an exact match reaches this case. Its position after default makes no difference.
		case BaseSipManager.STATE_SERVICE_LOST:
			VippieApplication.closeAllActivities();

			// reset auto registration in case this is still set
			VippieApplication.setAutoReregister(false);
			VippieApplication.stopRegistrationService();
			
			// Create intent for switching back to Login Activity
			Intent intent = new Intent(VippieApplication.appContext, LoginActivity.class);
			intent.putExtra("start_mode", 2);
			// NEW_TASK is required because the activity is started from the application context
			// and not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			VippieApplication.appContext.startActivity(intent);
			break;
			
		}

		
		// The notification is refreshed only when the result differs from the previous state.
		if(previousState != result) {
			NotificationHelper.updateNotification(VippieApplication.appContext);
		}
	}
	
}
