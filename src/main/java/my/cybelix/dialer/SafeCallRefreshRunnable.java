/*
 * Refreshes the hold button and the display of one call unless the activity is finishing; any
 * exception from either refresh is logged and not rethrown, so it never leaves run.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.Call;
import com.jalvatra.util.Log;

final class SafeCallRefreshRunnable implements Runnable {
   final CallingActivity activity;
   final Call call;

   SafeCallRefreshRunnable(CallingActivity activity, Call call) {
      this.activity = activity;
      this.call = call;
   }

   @Override
   public final void run() {
      try {
         if(!this.activity.isFinishing()) {
            this.activity.updateHoldButton(this.call);
            this.activity.showCall(this.call, this.activity.dialpadButton.isChecked());
         }
      } catch (Exception e) {
         Log.e(e);
      }

   }
}
