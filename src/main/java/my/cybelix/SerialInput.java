/*
 * Asks for a serial and passes it to the settings object's activate method; an accepted serial
 * opens Main and closes this screen.
 */
package my.cybelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvatra.settings.AudioSettings;

import java.io.IOException;

public class SerialInput extends VippieActivity {
	
	/**
	 * Holds the application settings, used here only for activate.
	 */
	AudioSettings serialValidator;
	EditText serialEdit;
	private Button submitButton;

	// opens the main screen when the serial is accepted
	static void submitSerial(SerialInput input, String serial) {
		try {
			// False shows a short incorrect-serial toast and an IOException a longer
			// activation-error toast; in both cases the screen stays open.
			if (input.serialValidator.activate(serial)) {
				input.startActivity(new Intent(input, Main.class));
				input.finish();
			} else {
				Toast.makeText(input, R.string.toast_serial_incorrect, Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			Toast.makeText(input, R.string.toast_activation_error, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The validator is set before the listener exists, so submitSerial can rely on it.
		serialValidator = VippieApplication.getSettings();
		setContentView(R.layout.serial_input);
		serialEdit = (EditText)findViewById(R.id.serial_input_edit);
		submitButton = (Button)findViewById(R.id.serial_input_button);
		submitButton.setOnClickListener(new SerialSubmitListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key is consumed, so it does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
