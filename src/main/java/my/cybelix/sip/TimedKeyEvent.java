/*
 * Pairs a key event with the wall-clock time, in milliseconds, at which this wrapper was made.
 */
package my.cybelix.sip;

import android.view.KeyEvent;

final class TimedKeyEvent {
	KeyEvent event;
	long timestamp;

	public TimedKeyEvent(KeyEvent event) {
		super();
		this.event = event;
		this.timestamp = System.currentTimeMillis();
	}
}
