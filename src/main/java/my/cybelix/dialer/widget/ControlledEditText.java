/*
 * EditText that notifies a PreviewReleasable when the back key arrives before the input method,
 * without consuming that key.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ControlledEditText extends EditText {
   private PreviewReleasable backKeyListener;

   public ControlledEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ControlledEditText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onDetachedFromWindow() {
      // The listener is dropped on detach, so a later back key cannot reach it.
      this.backKeyListener = null;
      super.onDetachedFromWindow();
   }

   @Override
   public boolean onKeyPreIme(int keyCode, KeyEvent event) {
      boolean handled;
      // 4 = KEYCODE_BACK
      if(event.getKeyCode() == 4) {
         if(this.backKeyListener != null) {
            this.backKeyListener.release();
         }

         // Returning false leaves the back key unconsumed, so its usual handling, such as hiding
         // the keyboard, still runs.
         handled = false;
      } else {
         // Other keys get the default pre-IME handling, and that result is returned as handled.
         handled = super.onKeyPreIme(keyCode, event);
      }

      return handled;
   }

   public final void setBackKeyListener(PreviewReleasable listener) {
      this.backKeyListener = listener;
   }
}
