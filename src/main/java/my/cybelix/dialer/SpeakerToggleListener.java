/*
 * Resets the activity's dialpad each time the button it listens to becomes unchecked; becoming
 * checked does nothing.
 */
package my.cybelix.dialer;

import android.widget.CompoundButton;

final class SpeakerToggleListener implements CompoundButton.OnCheckedChangeListener {
   final CallingActivity activity;

   private SpeakerToggleListener(CallingActivity activity) {
      this.activity = activity;
   }

   SpeakerToggleListener(CallingActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      if(!isChecked) {
         this.activity.resetDialpad();
      }

   }
}
