/*
 * Receives the call and SMS button actions for one contact address.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.ContactAddress;

interface NumberActionCallback {
   void onCall(ContactAddress address);

   void onSms(ContactAddress address);
}
