/*
 * Receives key-down and key-up events as separate callbacks.
 */
package my.cybelix.sip;

import android.view.KeyEvent;

public interface KeyEventListener {
	void handleKeyDown(KeyEvent event);

	void handleKeyUp(KeyEvent event);
}
