/*
 * When run, refreshes only the calling activity's buttons for the call it was built with; the call
 * display is left unchanged.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.Call;

final class CallUpdateRunnable implements Runnable {
   final CallingActivity activity;
   final Call call;

   CallUpdateRunnable(CallingActivity activity, Call call) {
      this.activity = activity;
      this.call = call;
   }

   @Override
   public final void run() {
      this.activity.updateCallButtons(this.call);
   }
}
