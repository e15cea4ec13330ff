/*
 * Shows the emergency-calls agreement screen and gives its accept and deny buttons separate
 * listener objects, each holding this activity.
 */
package my.cybelix;

import android.os.Bundle;
import android.widget.Button;

public class EmergencyCallsAgreementActivity extends VippieActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_calls_agreement_activity);
		Button accept = (Button) findViewById(R.id.accept_button);
		accept.setOnClickListener(new AgreementAcceptListener(this));
		Button deny = (Button) findViewById(R.id.deny_button);
		deny.setOnClickListener(new AgreementDeclineListener(this));
	}
}
