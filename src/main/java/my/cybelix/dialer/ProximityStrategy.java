/*
 * Switches proximity handling on or off and sets the sensor listener it uses.
 */
package my.cybelix.dialer;

import android.hardware.SensorEventListener;

interface ProximityStrategy {
	void setEnabled(boolean enable);
	void setListener(SensorEventListener listener);
}
