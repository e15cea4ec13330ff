/*
 * Refreshes one call on the calling activity, first its buttons and then its display, passing the
 * dialpad toggle's checked state to showCall.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.Call;

final class CallRefreshRunnable implements Runnable {
   final CallingActivity activity;
   final Call call;

   CallRefreshRunnable(CallingActivity activity, Call call) {
      this.activity = activity;
      this.call = call;
   }

   @Override
   public final void run() {
      this.activity.updateCallButtons(this.call);
      this.activity.showCall(this.call, this.activity.dialpadButton.isChecked());
   }
}
