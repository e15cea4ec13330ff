package my.cybelix.dialer;

import android.content.DialogInterface;

final class DialerDialogListener implements	DialogInterface.OnClickListener {

	final DialerActivity activity;
	
	DialerDialogListener(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {		
    	// Calls the voice mail number, then drops the prompt.
    	activity.callVoicemail();
    	activity.newMessagesDialog = null;			
	}
}
