package my.cybelix.dialer;

import android.view.KeyEvent;

import my.cybelix.sip.KeyEventListener;

/**
 * Key down hangs up the current call; key up is ignored, so one hook press hangs up once.
 */
final class HeadsetButtonHandler implements KeyEventListener {
   final CallingActivity activity;

   HeadsetButtonHandler(CallingActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleKeyDown(KeyEvent event) {
      // 79 = KEYCODE_HEADSETHOOK
      if(event.getKeyCode() == 79) {
         this.activity.hangUpCall(this.activity.getCurrentCall());
      }

   }

   @Override
   public final void handleKeyUp(KeyEvent event) {
   }
}
