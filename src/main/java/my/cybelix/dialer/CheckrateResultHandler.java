/*
 * Copies a profile lookup result into the check-rate activity's views.
 */
package my.cybelix.dialer;

import android.os.Handler;
import android.os.Message;

import my.cybelix.session.profile.ProfileInfo;

final class CheckrateResultHandler extends Handler {
   final CheckrateActivity checkrateActivity;

   CheckrateResultHandler(CheckrateActivity activity) {
      this.checkrateActivity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(message.what) {
      // Only what 1 is handled; its obj must be a ProfileInfo, whose primary, secondary and
      // tertiary strings fill destination, rate and duration in that order.
      case 1:
         ProfileInfo info = (ProfileInfo)message.obj;
         this.checkrateActivity.destinationView.setText(info.primary);
         this.checkrateActivity.rateView.setText(info.secondary);
         this.checkrateActivity.durationView.setText(info.tertiary);
      default:
      }
   }
}
