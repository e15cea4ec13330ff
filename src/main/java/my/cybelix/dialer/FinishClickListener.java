/*
 * Dialog click listener that finishes the calling activity, whichever button was pressed.
 */
package my.cybelix.dialer;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
   final CallingActivity activity;

   FinishClickListener(CallingActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
