/*
 * Base layout for the calling panels: each constructor inflates the subclass's getLayoutId()
 * layout into this frame, and postOnHandler queues work on a handler created along with the view.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class CallingContent extends FrameLayout {
   private final Handler handler = new Handler();

   public CallingContent(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.inflateContent(context);
   }

   public CallingContent(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.inflateContent(context);
   }

   private void inflateContent(Context context) {
      // Runs inside the constructor, before subclass fields are initialized, so getLayoutId must
      // not depend on instance state.
      LayoutInflater.from(context).inflate(this.getLayoutId(), this);
   }

   protected abstract int getLayoutId();

   protected final void postOnHandler(Runnable runnable) {
      this.handler.post(runnable);
   }
}
