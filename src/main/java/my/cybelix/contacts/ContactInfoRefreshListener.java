/*
 * Passes contact-change notifications on to ContactInfoActivity. onChanged posts a RefreshRunnable
 * to the activity's handler, so the refresh runs on that handler's thread and not on the
 * notifier's.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.ContactsListener;

final class ContactInfoRefreshListener implements ContactsListener {
   final ContactInfoActivity activity;

   ContactInfoRefreshListener(ContactInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onChanged() {
      this.activity.handler.post(new RefreshRunnable(this));
   }
}
