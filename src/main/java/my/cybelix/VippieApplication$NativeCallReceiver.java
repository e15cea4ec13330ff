/*
 * Handles the ordered outgoing-call broadcast. When the number is new, codec priority is 0 and SIP
 * is registered, it cancels the native dial by clearing the result data and opens the app's call
 * screen. Otherwise it lets the call through and forgets the remembered number.
 */
package my.cybelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

public class VippieApplication$NativeCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int PRIORITY_SIP = 0;

		String tel = getResultData();
		int codecPriority = VippieApplication.getSettings().getCodecPriority();
		
		Log.e(String.format( "NativeCallReceiver: %s tel: %s lastNativeTel: %s", intent.getAction(), tel,  VippieApplication.lastNativeNumber));
		
		// Dialing the same number twice means the first attempt is caught and remembered, and the
		// second passes to the native dialer and clears the memory.
		if (tel == null || tel.equals(VippieApplication.lastNativeNumber) || codecPriority != PRIORITY_SIP || !VippieApplication.getSipManager().isRegistered()) {
			VippieApplication.lastNativeNumber = null;
		} else {
			setResultData(null);

			VippieApplication.lastNativeNumber = tel;
			VippieApplication.startNativeCall(context, tel);
		}	
	}
}
