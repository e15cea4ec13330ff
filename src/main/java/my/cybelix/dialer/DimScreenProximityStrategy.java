/*
 * Drives the proximity sensor directly. Enabling registers the stored listener with the default
 * proximity sensor at the fastest rate, and disabling unregisters the listener and forgets it.
 * Because disabling clears the listener, setListener must be called again before each enable.
 * Otherwise the enable does nothing.
 */
package my.cybelix.dialer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jalvatra.util.Log;

final class DimScreenProximityStrategy implements ProximityStrategy {
	
	private Context context;

	private SensorEventListener listener;

	public DimScreenProximityStrategy(Context context) {
		this.context = context;
	}

	@Override
	public final void setListener(SensorEventListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void setEnabled(boolean enable) {
		if (enable) {
			if (listener != null) {
				// Nothing is registered while the listener is null.
				SensorManager manager = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				Sensor defaultSensor = manager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				boolean enabled = manager.registerListener(listener, defaultSensor,
						SensorManager.SENSOR_DELAY_FASTEST);
				Log.d(String.format("Proximity sensor enabled: %b", enabled));

			}
		} else {
			if (listener != null) {
				SensorManager manager = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				manager.unregisterListener(listener);
				// Forgetting the listener makes any further disable calls no-ops.
				listener = null;
				Log.d("Proximity sensor disabled");
			}
		}
	}
}
