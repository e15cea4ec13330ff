/*
 * Turns dialpad input during a call into DTMF: each number change of type 0 sends its newest
 * character to the SIP manager's active call, while button presses and other types send nothing.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.SipException;
import com.jalvatra.util.Log;

import my.cybelix.dialer.widget.DialpadListener;

final class DigitEntryListener implements DialpadListener {
   final CallingActivity activity;

   private DigitEntryListener(CallingActivity activity) {
      this.activity = activity;
   }

   DigitEntryListener(CallingActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onButtonPressed(int button) {
   }

   @Override
   public final void onNumberChanged(String number, int type) {
      if(type == 0) {
         try {
            // The number must be non-empty; for "12#" the substring (2, 3) sends "#". A
            // SipException is logged and not rethrown.
            int length = number.length();
            // sends the last entered digit
            this.activity.getSipManager().sendDtmf(this.activity.getSipManager().getActiveCall(), number.substring(length - 1, length));
         } catch (SipException e) {
            Log.e(e);
         }
      }

   }
}
