package my.cybelix.dialer;

import android.content.DialogInterface;

import com.jalvatra.sip.z;

import my.cybelix.VippieApplication;

final class UnregisterClickListener implements	DialogInterface.OnClickListener {

	final DialerActivity activity;
	
	UnregisterClickListener(DialerActivity activity) {
		this.activity = activity;
	}
	

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button does this; if o() returns null the click does nothing.
		z app = VippieApplication.getSipManager().o();
	    if (app != null)
	    	app.c();
	}
}
