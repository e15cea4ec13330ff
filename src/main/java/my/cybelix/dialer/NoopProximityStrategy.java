/*
 * Fallback strategy whose enable and listener calls do nothing; ProximitySensor picks it when no
 * other strategy applies.
 */
package my.cybelix.dialer;

import android.hardware.SensorEventListener;

final class NoopProximityStrategy implements ProximityStrategy {

	private NoopProximityStrategy() {}

	NoopProximityStrategy(byte b) {
		this();
	}

	@Override
	public final void setEnabled(boolean enable) {}

	@Override
	public final void setListener(SensorEventListener listener) {}
}
