/*
 * Shows the activity's fakeScreenLock view while the proximity sensor reports a near object and
 * removes it from the layout otherwise; accuracy changes are ignored.
 */
package my.cybelix.dialer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

final class ProximitySensorListener implements SensorEventListener {
   final CallingActivity activity;

   private ProximitySensorListener(CallingActivity activity) {
      this.activity = activity;
   }

   ProximitySensorListener(CallingActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   public final void onSensorChanged(SensorEvent event) {
      // A values[0] reading below 5.0 counts as near: 0.0 makes the lock VISIBLE, while 5.0 or
      // more sets it GONE.
      if(event.values[0] < 5.0F) {
         this.setProximityHidden(false);
      } else {
         this.setProximityHidden(true);
      }

   }

   /**
    * hidden refers to the lock view: true sets it GONE, false VISIBLE.
    */
   private void setProximityHidden(boolean hidden) {
      if(hidden) {
         this.activity.fakeScreenLock.setVisibility(View.GONE);
      } else {
         this.activity.fakeScreenLock.setVisibility(View.VISIBLE);
      }

   }
}
