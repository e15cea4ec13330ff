/*
 * Polls the current call's quality every 3 seconds on the thread running it, until that thread is
 * interrupted. Each reading is mapped to a row of CallingActivity.qualityTable, and the matching
 * icon is posted to the activity's handler as message 3. The level is stored in the activity's
 * pendingCallIndex, which the next pass compares against. With no current call at start, it logs
 * and stops at once.
 */
package my.cybelix.dialer;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.jalvatra.sip.Call;
import com.jalvatra.util.Log;

final class CallQualityMonitor implements Runnable {
   final CallingActivity activity;

   private CallQualityMonitor(CallingActivity activity) {
      this.activity = activity;
   }

   CallQualityMonitor(CallingActivity activity, byte unused) {
      this(activity);
   }

   // Index of the first table row whose threshold the quality reaches, or -1 if none.
   private static int qualityLevelFor(int quality) {
      // Rows are tried from index 0, so the first row whose column 0 is at most the quality wins;
      // a level of -1 is passed on to getQualityIcon as is.
      int level = 0;

      while(true) {
         if(level < CallingActivity.qualityTable.length) {
            if(quality >= CallingActivity.qualityTable[level][0]) {
               break;
            }

            ++level;
            continue;
         }

         level = -1;
         break;
      }

      return level;
   }

   @Override
   public final void run() {
      Log.d("Call quality monitor started");
      Call call = this.activity.getCurrentCall();
      if(call != null) {
         do {
            if(Thread.currentThread().isInterrupted()) {
               break;
            }

            int quality = call.getCallQuality();
            Log.i("Call quality: " + quality);
            int level = qualityLevelFor(quality);
            Drawable drawable = this.activity.getQualityIcon(level);
            Message message = this.activity.handler.obtainMessage(3, drawable);
            this.activity.handler.sendMessage(message);
            // A new level triggers sendCallEvent only when it differs from the last one and
            // getTimeSinceQualityEvent is over 8000.
            if(level != this.activity.pendingCallIndex && this.activity.getTimeSinceQualityEvent() > 8000L) {
               this.activity.sendCallEvent(level);
            }

            this.activity.pendingCallIndex = level;

            try {
               Thread.sleep(3000L);
            } catch (InterruptedException e) {
               // An interrupted sleep clears the interrupt flag, so it is set again here for the
               // loop test to end the loop.
               Thread.currentThread().interrupt();
            }
         } while(!Thread.currentThread().isInterrupted());
      }

      Log.d("Call quality monitor stopped");
   }
}
