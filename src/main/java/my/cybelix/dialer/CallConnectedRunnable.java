/*
 * Redraws one call and its buttons on the calling activity, clears the call from the content
 * panels, and then queues a single follow-up message on the activity's handler, chosen by the
 * call's end code.
 */
package my.cybelix.dialer;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipStatus;

import my.cybelix.dialer.widget.VideoContent;

final class CallConnectedRunnable implements Runnable {
   final CallingActivity activity;
   final Call call;

   CallConnectedRunnable(CallingActivity activity, Call call) {
      this.activity = activity;
      this.call = call;
   }

   @Override
   public final void run() {
      this.activity.showCall(this.call, this.activity.dialpadButton.isChecked());
      this.activity.updateCallButtons(this.call);
      // The call is detached from the audio, dialpad and video views.
      this.activity.audioContent.setCall((Call)null);
      this.activity.dialpadContent.setCall((Call)null);
      VideoContent videoContent = this.activity.videoContent;
      videoContent.prepareVideo((Call)null);
      // When SipStatus maps the end code to a message id, message 6 carries that id in arg1;
      // otherwise an empty message 2 is queued to arrive 3000 ms later.
      Integer messageId = SipStatus.getMessageId(this.call.getEndCode());
      if(messageId != null) {
         Message message = new Message();
         message.what = 6;
         message.arg1 = messageId.intValue();
         this.activity.handler.sendMessage(message);
      } else {
         Handler handler = this.activity.handler;
         CallingActivity callingActivity = this.activity;
         CallingActivity.getQualityInterval();
         handler.sendEmptyMessageDelayed(2, 3000L);
      }
   }
}
