/*
 * Redraws one call on the calling activity, display first and buttons second, passing the dialpad
 * toggle's checked state to showCall.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.Call;

final class HoldRefreshRunnable implements Runnable {
   final CallingActivity activity;
   final Call call;

   HoldRefreshRunnable(CallingActivity activity, Call call) {
      this.activity = activity;
      this.call = call;
   }

   @Override
   public final void run() {
      this.activity.showCall(this.call, this.activity.dialpadButton.isChecked());
      this.activity.updateCallButtons(this.call);
   }
}
