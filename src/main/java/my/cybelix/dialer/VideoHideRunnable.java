/*
 * Releases the activity's video content only while that view is visible, visibility 0 being
 * View.VISIBLE; an invisible or gone view is left as it is.
 */
package my.cybelix.dialer;

import my.cybelix.dialer.widget.VideoContent;

final class VideoHideRunnable implements Runnable {
   final CallingActivity activity;

   VideoHideRunnable(CallingActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.videoContent.getVisibility() == 0) {
         VideoContent videoContent = this.activity.videoContent;
         videoContent.releaseVideo();
      }

   }
}
