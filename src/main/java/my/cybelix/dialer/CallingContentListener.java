/*
 * Passes calls-list events to the calling activity: selecting a call toggles its hold state, and a
 * change in the calls only invokes the static CallingActivity.emptyHook.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.Call;

import my.cybelix.dialer.widget.CallsListener;

final class CallingContentListener implements CallsListener {
   final CallingActivity activity;

   private CallingContentListener(CallingActivity activity) {
      this.activity = activity;
   }

   CallingContentListener(CallingActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onCallSelected(Call call) {
      this.activity.toggleHold(call);
   }

   @Override
   public final void onCallsChanged() {
      CallingActivity callingActivity = this.activity;
      CallingActivity.emptyHook();
   }
}
