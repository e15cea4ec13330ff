/*
 * Keeps the app's SIP registration in step with connectivity broadcasts. The constructor records
 * the active network and the first IPv4 address as a baseline. Each onReceive compares the new
 * state against that baseline. It stops registration when the network is gone or the address has
 * changed, requests registration again when the settings allow, and then stores the new state as
 * the baseline. Registration work happens only while the persisted app-running flag is set, but
 * the baseline is refreshed on every broadcast.
 */
package my.cybelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvatra.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class VippieApplication$ConnectionReceiver extends BroadcastReceiver {

	/**
	 * Baseline from the constructor or the previous broadcast; null means no network was active at
	 * that point.
	 */
	private NetworkInfo lastNetworkInfo;
	private String lastLocalIp;
	
	public VippieApplication$ConnectionReceiver(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		String localIp = getLocalIpAddress();
		lastNetworkInfo = networkInfo;
		lastLocalIp = localIp;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		String currentNetworkInfo = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
		String localIp = getLocalIpAddress();
		int pid = android.os.Process.myPid( );

		Log.i(String.format( "ConnectionReceiver: pid: %d", pid));
		Log.i("ConnectionReceiver: noConnectivity=" + noConnectivity);
		Log.i("ConnectionReceiver: currentNetworkInfo=" + currentNetworkInfo);
		Log.i("ConnectionReceiver: isFailover=" + isFailover);
		Log.i("ConnectionReceiver: currentNetworkInfo=" + networkInfo);
		Log.i("ConnectionReceiver: currentNetworkLocalIp=" + localIp);
		Log.i("ConnectionReceiver: previousNetworkInfo=" + lastNetworkInfo);
		Log.i("ConnectionReceiver: previousLocalIp=" + lastLocalIp);
		
		Log.i("ConnectionReceiver: otherNetworkInfo=" + otherNetworkInfo);
		
		boolean appRunning = VippieApplication.isAppRunning();
		Log.i("ConnectionReceiver: appRunning=" + appRunning);
        if (appRunning) {
    		try {
    			// A missing network, or one not in CONNECTED state (for example CONNECTING), only
    			// stops registration and never starts it.
    			if (networkInfo != null) {
        			NetworkInfo.State connState = networkInfo.getState();
					if (connState == NetworkInfo.State.CONNECTED) {						
						boolean hasChanged = false;
						if (lastNetworkInfo != null && networkInfo != null) {
							if (localIp != null) {		
								if (!localIp.equals(lastLocalIp)) hasChanged = true;
							}
						} else if (networkInfo != null) hasChanged = true;
						Log.i("ConnectionReceiver: hasNetworkChanged=" + hasChanged);  
						
  						// The old registration is stopped only on a change; the start below is
  						// requested whether or not anything changed.
  						if (hasChanged) VippieApplication.sendRegistrationStop();
  						
						Log.d("ConnectionReceiver: Register triggered by connection reestablish");
						// Registering again needs stored credentials and the auto-register
						// setting.
						boolean appFlag = VippieApplication.isRegisterPossible() && VippieApplication.isAutoRegisterPossible();
						if (appFlag) VippieApplication.registerSip();
					} else {
						VippieApplication.sendRegistrationStop();
					}
    			} else {
					VippieApplication.sendRegistrationStop();
    			}
    		} catch (Exception ex) {
				Log.w("ConnectionReceiver: Error while handling connectivity state change: " + ex);
    		}
        }
		
		// Updated even when the app is not running, so the next comparison uses the latest network
		// rather than the constructor's.
		lastNetworkInfo = networkInfo;
		lastLocalIp = localIp;
	}
	
	/**
	 * Returns the first non-loopback address whose text matches a dotted quad, so IPv6 addresses
	 * are skipped. The order follows interface enumeration. Returns null when nothing matches or
	 * enumeration throws.
	 */
	public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
	                    String ipaddress = inetAddress.getHostAddress();
                        if (ipaddress.matches("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b")) {
	                        return ipaddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e( ex.toString() );
        }
        return null;
    }		
}
