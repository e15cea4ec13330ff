package my.cybelix.contacts;

import com.jalvatra.contacts.ContactUpdateListener;

final class ContactInfoRefreshListener implements ContactUpdateListener {
   final ContactInfoActivity activity;

   ContactInfoRefreshListener(ContactInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onContactUpdated() {
      this.activity.handler.post(new RefreshRunnable(this));
   }
}
