package my.cybelix.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import my.cybelix.R;

/**
 * Dialpad of the dialer tab: the twelve keys, call, message and backspace. Holding 0 turns it into
 * "+".
 */
public class DialerDialpad extends Dialpad {
   private static final int[] buttonIds = new int[]{R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3, R.id.dialpad_btn_4, R.id.dialpad_btn_5, R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9, R.id.dialpad_btn_ast, R.id.dialpad_btn_hash, R.id.dialpad_btn_call, R.id.dialpad_btn_sms, R.id.dialpad_btn_bckspace};
   /**
    * One row per dialpad key of buttonIds, same order; call, message and backspace take none.
    */
   private static final String[][] labels = new String[][]{{"0", "+"}, {"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"*"}, {"#"}};

   public DialerDialpad(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected final int getBackspaceId() {
      return R.id.dialpad_btn_bckspace;
   }

   @Override
   protected final int[] getButtonIds() {
      return buttonIds;
   }

   @Override
   protected final int getLayoutId() {
      return R.layout.dialer_dialpad;
   }

   @Override
   protected final String[][] releaseListeners() {
      return labels;
   }
}
