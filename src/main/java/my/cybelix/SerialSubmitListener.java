/*
 * Submits the serial from the edit field unless it is empty. The text is not trimmed, so spaces
 * alone are submitted.
 */
package my.cybelix;

import android.view.View;

final class SerialSubmitListener implements View.OnClickListener {

	final SerialInput input;
	
	SerialSubmitListener(SerialInput input) {
		this.input = input;
	}

	@Override
	public final void onClick(View view) {
		String s = input.serialEdit.getText().toString();
		if (!s.equals("")) {
			SerialInput.submitSerial(input, s);
		}
	}
}
