/*
 * Routes the number row's call and SMS actions for ContactInfoActivity into
 * VippieApplication.handleNumber. That method receives the activity, the address's URI and an
 * action code: onCall passes 1 and onSms passes 2.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.util.Uri;

import my.cybelix.VippieApplication;

final class NumberActionHandler implements NumberActionCallback {
   final ContactInfoActivity activity;

   private NumberActionHandler(ContactInfoActivity activity) {
      this.activity = activity;
   }

   NumberActionHandler(ContactInfoActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onCall(ContactAddress address) {
      Uri uri = address.getUri();
      VippieApplication.handleNumber(this.activity, uri, 1);
   }

   @Override
   public final void onSms(ContactAddress address) {
      Uri uri = address.getUri();
      VippieApplication.handleNumber(this.activity, uri, 2);
   }
}
