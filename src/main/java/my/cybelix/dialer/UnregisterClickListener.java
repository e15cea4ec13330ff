package my.cybelix.dialer;

import android.content.DialogInterface;

import com.jalvatra.sip.IMwiManager;

import my.cybelix.VippieApplication;

final class UnregisterClickListener implements	DialogInterface.OnClickListener {

	final DialerActivity activity;
	
	UnregisterClickListener(DialerActivity activity) {
		this.activity = activity;
	}
	

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button does this; with no message waiting manager the click does nothing.
		IMwiManager app = VippieApplication.getSipManager().getMwiManager();
	    if (app != null)
	    	app.markRead();
	}
}
