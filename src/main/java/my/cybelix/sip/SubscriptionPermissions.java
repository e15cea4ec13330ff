package my.cybelix.sip;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Permission codes, as the subscriptions screen shows them: 1 pending, 2 allowed, 3 denied, 0 not
 * stored. They are kept per URI in three in-memory sets (allowUris holds code 1, askUris code 2)
 * and in shared preferences.
 */
public final class SubscriptionPermissions {
	private static final Boolean TRUE_VALUE = Boolean.valueOf(true);

	private Map lock;
	private Context context;
	private final Set allowUris;
	private final Set askUris;
	private final Set denyUris;

	public SubscriptionPermissions(Context context) {
		super();
		this.allowUris = new HashSet();
		this.askUris = new HashSet();
		this.denyUris = new HashSet();
		this.lock = new HashMap();
		this.context = context;
		this.loadPermissions();
	}

	private void loadPermissions() {
		SharedPreferences preferences = this.getPreferences();
		int permission = 0;
		// A key whose value is not an int makes getInt throw. The error is logged, and permission
		// stays 0, so the entry is skipped.
		for (String key : preferences.getAll().keySet()) {
			permission = 0;
			try {
				permission = preferences.getInt(key, 0);
			}
			catch(Exception e) {
				Log.w("Error while loading presence subscribe permission: " + e);
			}

			SipUri uri = SipUri.obtain(key);
			// Removes the URI from whichever set holds it, so each URI ends up in at most one set.
			if (!this.allowUris.remove(uri) && !this.askUris.remove(uri)) {
				this.denyUris.remove(uri);
			}

			Set target;
			switch(permission) {
			case 1:
				target = this.allowUris;
				break;
			case 2:
				target = this.askUris;
				break;
			case 3:
				target = this.denyUris;
				break;
			default:
				target = null;
				break;
			}

			if (target != null) {
				target.add(uri);
				// Each loaded entry is written back under uri.getAddress(). Codes outside 1 to 3
				// are neither kept nor rewritten.
				SharedPreferences.Editor editor = this.getPreferences().edit();
				editor.putInt(uri.getAddress(), permission);
				editor.commit();
			}
		}
	}

	public final int getPermission(SipUri uri) {
		// Checks allow, then ask, then deny. A URI found in none of them gives 0.
		return this.allowUris.contains(uri) ? 1 : (this.askUris.contains(uri) ? 2 : (this.denyUris.contains(uri) ? 3 : 0));
	}

	private SharedPreferences getPreferences() {
		return this.context.getSharedPreferences("SubscriptionPermissionsSharedPreferences", 0);
	}

	public final void clear() {
		Map map = this.lock;
		synchronized(map) {
			this.lock.clear();
		}
	}

	/**
	 * True only for codes 2 and 3.
	 */
	public static boolean isSubscribed(int permission) {
		switch(permission) {
		case 2:
		case 3: {
			return true;
		}
		}
		return false;
	}

	public static boolean isPermitted(int permission) {
		return permission == 2;
	}
}
