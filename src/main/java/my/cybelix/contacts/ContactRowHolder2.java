package my.cybelix.contacts;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactRowHolder2 {
   public TextView nameView;
   public TextView statusView;
   public ImageView typeIcon;
   public ImageView statusIcon;

   private ContactRowHolder2() {
   }

   ContactRowHolder2(byte unused) {
      this();
   }
}
