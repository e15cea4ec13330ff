/*
 * Plugs the app into the Android account framework for one account type read from
 * R.string.account_type. addAccount never creates an account itself; it replies with an intent to
 * launch, either the refusal screen when an account already exists or SplashActivity otherwise.
 * hasAccount and getAccount are static lookups other code can call without an instance. Account
 * removal is refused while the NAB manager reports a sync in progress, and every other
 * authenticator operation answers null.
 */
package my.cybelix.contacts.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.dialer.SplashActivity;

public final class AppAuthenticator extends AbstractAccountAuthenticator {
    private Context context;

    public AppAuthenticator(Context context) {
        super(context);
        this.context = context;
    }	
    
	@Override
	public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Bundle reply = new Bundle();
		// Only one account of this type is allowed, so a second add attempt is routed to
		// AccountAuthenticatorFailActivity instead of setup.
		if(hasAccount(context)) {
			reply = new Bundle();
			Intent failIntent = new Intent(context, AccountAuthenticatorFailActivity.class);
			// Passing the response lets the launched activity report the outcome back to
			// AccountManager.
			failIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			reply.putParcelable(AccountManager.KEY_INTENT, failIntent);
		}else{
			Intent i = new Intent(context, SplashActivity.class);
			i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			reply.putParcelable(AccountManager.KEY_INTENT, i);
		}
		return reply;
	}
	    
	/**
	 * Returns true when at least one account of the app's type exists; any exception from the
	 * lookup or the String cast is logged and reported as false.
	 */
	public static Boolean hasAccount(Context ctxt) {
		try {
			Account[] acc = AccountManager.get(ctxt).getAccountsByType(
					(String) ctxt.getText(R.string.account_type));
			if (acc != null && acc.length > 0)
				return true;
		} catch (Exception e) {
			Log.w("Authenticator hasAccount error: " + e);
		}
		return false;
	}
	    
	/**
	 * Returns the first matching account, or null when none exists or the lookup throws, so
	 * callers must null-check.
	 */
	public static Account getAccount(Context ctxt) {
		try {
			Account[] acc = AccountManager.get(ctxt).getAccountsByType(
					(String) ctxt.getText(R.string.account_type));
			if (acc != null && acc.length > 0)
				return acc[0];
		} catch (Exception e) {
			Log.w("Authenticator getAccount error: " + e);
		}
		return null;
	}

	@Override
	public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public final String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}

	@Override
	public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public final Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
		// A false KEY_BOOLEAN_RESULT with an error code and message tells AccountManager to keep
		// the account while sync is in progress.
		final Bundle reply = new Bundle();
		// if sync still working
		if (VippieApplication.getNabManager().isSyncInProgress(context)) {
			reply.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			reply.putString(AccountManager.KEY_ERROR_CODE, "001");
			reply.putString(AccountManager.KEY_ERROR_MESSAGE, (String) context.getText(R.string.sync_remove_still_working));
		} else {
			reply.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		}

		return reply;
	}

}
