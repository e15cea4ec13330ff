/*
 * Hands out contact list items, reusing a queued instance of the requested class when one exists
 * and otherwise building a new one. takeFromPool keeps one queue per item class in the shared
 * pools map and creates an empty queue the first time a class is asked for. Both getters are
 * synchronized on the pool.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.Contact;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import my.cybelix.service.xmpp.XmppContact;

public final class ContactItemPool {
   private final HashMap pools = new HashMap();

   public final synchronized ContactItem getUriItem(Contact contact, ContactItemCallbacks callbacks) {
      ContactsListAdapter item = (ContactsListAdapter)takeFromPool(this.pools, ContactsListAdapter.class);
      // A reused item only has its contact swapped, so it keeps the callbacks or listener it was
      // first built with, and the argument passed here is ignored.
      if(item != null) {
         item.setContact(contact);
      } else {
         item = new ContactsListAdapter(contact, callbacks);
      }
      return item;
   }

   public final synchronized ContactItem getXmppItem(XmppContact contact, ContactItemListener listener) {
      XmppContactItem item = (XmppContactItem)takeFromPool(this.pools, XmppContactItem.class);
      if(item != null) {
         item.setContact(contact);
      } else {
         item = new XmppContactItem(contact, listener);
      }

      return item;
   }

   private static ContactItem takeFromPool(Map pools, Class type) {
      Object queue = (Queue)pools.get(type);
      if(queue == null) {
         queue = new LinkedList();
         pools.put(type, queue);
      }

      return (ContactItem)((Queue)queue).poll();
   }

}
