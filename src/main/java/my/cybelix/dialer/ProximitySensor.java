/*
 * Chooses one proximity strategy at construction and forwards setEnabled and setListener to it. A
 * model whose lower-cased name contains an entry of fakeDimModels gets the sensor-listener
 * strategy. Otherwise the reflective wake-lock strategy is used if
 * WakeLockProximityStrategy.isSupported reports true, and the no-op strategy if not.
 */
package my.cybelix.dialer;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Build;

import com.jalvatra.util.Log;

public final class ProximitySensor {
	
	private Context context;
	
	private ProximityStrategy strategy;
	
	public ProximitySensor(Context context) {
		this.context = context;
		if (containsModel(fakeDimModels)) {
			Log.d("ProximitySensor: Using fake dim screen strategy for proximity sensor");
			strategy = new DimScreenProximityStrategy(this.context);
		} else if (WakeLockProximityStrategy.isSupported()) {
			Log.d("ProximitySensor: Using undocumented strategy for proximity sensor");
			strategy = new WakeLockProximityStrategy(this.context);
		} else {
			strategy = new NoopProximityStrategy((byte) 0);
		}
	}
	
	public final void setEnabled(boolean enabled) {
		strategy.setEnabled(enabled);
	}
	
	public final void setListener(SensorEventListener listener) {
		strategy.setListener(listener);
	}
	
	/**
	 * While this array is empty, containsModel returns false and the dim-screen strategy is never
	 * chosen.
	 */
	private static final String[] fakeDimModels = new String[] {
	};
	private static boolean containsModel(String[] models) {
		boolean result = false;
		String model = Build.MODEL.toLowerCase();
		for (String m : models) {
			if (model.contains(m)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
