/*
 * Profile listener that only keeps its check-rate activity and declares no methods of its own.
 */
package my.cybelix.dialer;

import my.cybelix.session.profile.ProfileListener;

final class CheckrateDelegate implements ProfileListener {
   final CheckrateActivity checkrateActivity;

   CheckrateDelegate(CheckrateActivity activity) {
      this.checkrateActivity = activity;
   }
}
