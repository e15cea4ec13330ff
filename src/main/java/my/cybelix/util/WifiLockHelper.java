/*
 * Holds two static Wi-Fi locks for the whole app, a full lock and a high-performance lock. acquire
 * creates and takes each lock only if its field is null, so repeated calls do not stack. release
 * lets go of each held lock and clears its field. Both methods run under the class lock.
 */
package my.cybelix.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;

public final class WifiLockHelper {

	private static WifiManager.WifiLock highPerfLock;
	private static WifiManager.WifiLock fullLock; 
	
	public synchronized static void acquire(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		if (fullLock == null) {
			try {
				Log.d("WifiLockHelper acquiring WIFI_MODE_FULL wifi lock...");
				fullLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
				if (!fullLock.isHeld()) {
					fullLock.acquire();
					Log.d("WifiLockHelper WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error acquiring WIFI_MODE_FULL wifi lock: " + e);
				// Cleared on failure so that a later acquire call tries again.
				fullLock = null;
			}
		}
		
		// Handled separately, so a failure of the full lock does not stop this one.
		if (highPerfLock == null) {
			try {
				Log.d("WifiLockHelper acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
				highPerfLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
				if (!highPerfLock.isHeld()) {
					highPerfLock.acquire();
					Log.d("WifiLockHelper WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
				highPerfLock = null;
			}
		}
	}
	
	public synchronized static void release() {
		// Each lock is released in its own try, so an error on one still lets the other be
		// released.
		if (fullLock != null) {
			try {
				if (fullLock.isHeld()) {
					fullLock.release();
					fullLock = null;
					Log.d("WifiLockHelper WIFI_MODE_FULL wifi lock released");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}
		if (highPerfLock != null) {
			try {
				if (highPerfLock.isHeld()) {
					highPerfLock.release();
					highPerfLock = null;
					Log.d("WifiLockHelper WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
			}
		}
	}
	
}
