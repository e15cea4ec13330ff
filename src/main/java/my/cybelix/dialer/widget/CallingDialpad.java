/*
 * Configures Dialpad for use during a call with the calling_dialpad layout, twelve key IDs, a
 * label row for each key and a backspace ID of 0.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import my.cybelix.R;

public class CallingDialpad extends Dialpad {
   private static final int[] buttonIds2 = new int[]{R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3, R.id.dialpad_btn_4, R.id.dialpad_btn_5, R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9, R.id.dialpad_btn_ast, R.id.dialpad_btn_hash};
   /**
    * Matches buttonIds2 by index: index 10 is the asterisk key with label "*", and index 11 is the
    * hash key with "#".
    */
   private static final String[][] labels = new String[][]{{"0"}, {"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"*"}, {"#"}};

   public CallingDialpad(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected final int getBackspaceId() {
      return 0;
   }

   @Override
   protected final int[] getButtonIds() {
      return buttonIds2;
   }

   @Override
   protected final int getLayoutId() {
      return R.layout.calling_dialpad;
   }

   @Override
   protected final String[][] releaseListeners() {
      // releaseListeners returns the label table and does nothing else.
      return labels;
   }
}
