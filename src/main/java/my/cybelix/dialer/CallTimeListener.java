/*
 * Keeps the call notification in step with the call timer: each tick rebuilds it through
 * NotificationHelper from the tick time and the activity's current call URI, using the application
 * context.
 */
package my.cybelix.dialer;

import android.content.Context;

import my.cybelix.VippieApplication;
import my.cybelix.dialer.widget.TimeListener;
import my.cybelix.util.NotificationHelper;

final class CallTimeListener implements TimeListener {
   final CallingActivity activity;

   private CallTimeListener(CallingActivity activity) {
      this.activity = activity;
   }

   CallTimeListener(CallingActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onTick(long time) {
      Context context = VippieApplication.getAppContext();
      NotificationHelper.showCallNotification(context, time, this.activity.getCurrentCallUri());
   }
}
