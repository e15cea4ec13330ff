package my.cybelix.contacts;

import com.jalvatra.c.ContactAddress;

interface NumberActionCallback {
   void onCall(ContactAddress address);

   void onSms(ContactAddress address);
}
