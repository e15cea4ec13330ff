/*
 * Keeps contacts loaded from a ContactsDataSource in memory: the full list, one list per filter,
 * and an ID index filled from every list loaded. getAllContacts and fetchContacts load on the
 * first request and then return the stored list until invalidate drops everything. The public
 * methods synchronize on the cache, so loads and lookups from different threads do not overlap.
 * getContactById finds only contacts that an earlier load has indexed.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactFilter;
import com.jalvatra.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ContactsCache
{
    /**
     * Null means the full list has not been loaded since the last invalidate.
     */
    private List contacts;
    private final Map contactsById;
    /**
     * Loaded lists keyed by the ContactsCacheKey built from their filter.
     */
    private final Map contactsByFilter;
    private ContactsDataSource loader;

    public ContactsCache(final ContactsDataSource aloader)
    {
        super();
        HashMap contactmap = new HashMap();
        this.contactsById = Collections.synchronizedMap(contactmap);
        HashMap contactByFilter = new HashMap(10);
        this.contactsByFilter = contactByFilter;
        this.loader = aloader;
    }

    public final synchronized void invalidate()
    {
        Log.d("ContactsCache invalidate");
        this.contacts = null;
        this.contactsById.clear();
        this.contactsByFilter.clear();
    }

    public final synchronized Contact getContactById(long id)
    {
        // The long id is boxed to a Long, matching the boxed keys that indexContacts puts. Returns
        // null for an ID not yet indexed.
        return (Contact) this.contactsById.get(id);
    }

    public final synchronized List fetchContacts(final ContactFilter contact, boolean flag)
    {
        // Both the key and the load use false, so the flag argument does not change which list is
        // returned.
        ContactsCacheKey cacheKey = new ContactsCacheKey(contact, false);
        List cacheKeyPair = (List) this.contactsByFilter.get(cacheKey);
        if (cacheKeyPair == null)
        {
            Log.w("ContactsCache: fetch with filter... " + contact);
            // Only the load is timed, and the elapsed time is logged.
            long timeInteger = System.currentTimeMillis();
            cacheKeyPair = this.loader.loadFiltered(contact, false);
            long elapsedTime = System.currentTimeMillis() - timeInteger;
            Log.i(String.format("ContactsCache: Fetch with filter completed! (%d ms) ", Long.valueOf(elapsedTime)));
            // The loaded list is stored as is, so later calls with an equal filter return the same
            // list object.
            this.contactsByFilter.put(cacheKey, cacheKeyPair);
            this.indexContacts(cacheKeyPair);
        }

        return cacheKeyPair;
    }

    private void indexContacts(final List contacts)
    {
        Iterator iterator = contacts.iterator();
        while (true)
        {
            if (iterator.hasNext())
            {
                Contact contact = ((Contact)iterator.next());
                long id = contact.getId();
                // Contacts with ID -1 are skipped and never reach the index. A later contact with
                // an ID already indexed replaces the earlier entry.
                if (id != -1)
                {
                    this.contactsById.put(id, contact);
                    continue;
                }
            }
            else
            {
                break;
            }
        }
    }

    public final synchronized List getAllContacts()
    {
        if (this.contacts == null)
        {
            Log.w("ContactsCache: fetch...");
            long timeInteger = System.currentTimeMillis();
            List contacts = this.loader.loadAll();
            long elapsedTime = System.currentTimeMillis() - timeInteger;
            Log.i(String.format("ContactsCache: Fetch completed! (%d ms) ", Long.valueOf(elapsedTime)));
            this.contacts = contacts;
            this.indexContacts(this.contacts);
        }

        return this.contacts;
    }
}
