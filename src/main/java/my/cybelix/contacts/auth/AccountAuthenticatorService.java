package my.cybelix.contacts.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A bound Service that instantiates the authenticator
 * when bound.
 */
public class AccountAuthenticatorService extends Service {
    /*
     * The Service's authenticator object
     */
	private static AppAuthenticator authenticator = null;
    /**
     * Instantiate the authenticator of this Service
     */
    @Override
	public IBinder onBind(Intent intent) {
    	IBinder binder = null;
    	// Only the authenticator action gets a binder; any other action gets null.
    	if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
    		// Static, so one authenticator is shared by every bind for the life of the process.
    		if (authenticator == null) {
    			authenticator = new AppAuthenticator(this);
    		}
    		binder = authenticator.getIBinder();
    	}
    	return binder;
    }
}
