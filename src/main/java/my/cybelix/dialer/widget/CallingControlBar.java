/*
 * Supplies ControlBar with the calling_control_bar layout and the IDs of its six buttons.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import my.cybelix.R;
import my.cybelix.widget.ControlBar;

public class CallingControlBar extends ControlBar {
   /**
    * In order these are mute, end call, dialpad, hold, speaker and more; the same static array is
    * returned on every call to getButtonIds.
    */
   private static final int[] buttonIds = new int[]{R.id.btn_calling_mute, R.id.btn_calling_endcall, R.id.btn_calling_dialpad, R.id.btn_calling_hold, R.id.btn_calling_speaker, R.id.btn_calling_more};

   public CallingControlBar(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected final int[] getButtonIds() {
      return buttonIds;
   }

   @Override
   protected final int getLayoutId() {
      return R.layout.calling_control_bar;
   }
}
