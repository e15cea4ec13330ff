/*
 * Caches the views of one phone-number row, together with the address it shows and the callback
 * for its buttons. PhoneNumberAdapter fills in these fields and registers the holder as the click
 * listener of both buttons.
 */
package my.cybelix.contacts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvatra.contacts.ContactAddress;

final class NumberRowHolder implements View.OnClickListener {
   Button callButton;
   public TextView extraView;
   Button smsButton;
   ContactAddress item;
   NumberActionCallback listener;
   TextView numberView;
   TextView typeView;

   private NumberRowHolder() {
   }

   NumberRowHolder(byte unused) {
      this();
   }

   @Override
   public final void onClick(View view) {
      // A click that arrives while the item or the listener is still unset is ignored. The clicked
      // view is compared by identity to choose between call and SMS.
      if(this.listener != null && this.item != null) {
         if(view == this.callButton) {
            this.listener.onCall(this.item);
         } else if(view == this.smsButton) {
            NumberActionCallback callback = this.listener;
            ContactAddress address = this.item;
            callback.onSms(address);
         }
      }

   }
}
