/*
 * Accept button handler that opens IntroductoryActivity and then finishes the agreement screen, so
 * Back does not return to it.
 */
package my.cybelix;

import android.content.Intent;
import android.view.View;

final class AgreementAcceptListener implements View.OnClickListener {
	
	final EmergencyCallsAgreementActivity activity;

	AgreementAcceptListener(EmergencyCallsAgreementActivity activity_) {
		activity = activity_;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(activity, IntroductoryActivity.class);
		activity.startActivity(i);
		activity.finish();
	}
}
