/*
 * Plain holder for one row's views: two text views and two image views, all public.
 */
package my.cybelix.contacts;

import android.widget.ImageView;
import android.widget.TextView;

final class XmppContactRowHolder {
   public TextView nameView;
   public TextView statusView;
   public ImageView typeIcon;
   public ImageView statusIcon;

   private XmppContactRowHolder() {
   }

   /**
    * The byte argument is ignored.
    */
   XmppContactRowHolder(byte unused) {
      this();
   }
}
