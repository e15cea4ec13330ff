/*
 * Decline button handler that only finishes the agreement screen and starts no other activity.
 */
package my.cybelix;

import android.view.View;

final class AgreementDeclineListener implements View.OnClickListener {
	
	final EmergencyCallsAgreementActivity activity;

	AgreementDeclineListener(EmergencyCallsAgreementActivity activity_) {
		activity = activity_;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
