/*
 * Map key for ContactsCache's per-filter lists. Two keys match when their filters are equal and
 * their flags are the same.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.ContactFilter;

final class ContactsCacheKey
{
    private ContactFilter filter;
    private boolean flag;

    public ContactsCacheKey(final ContactFilter filter, boolean val)
    {
        this.filter = filter;
        this.flag = val;
    }

    @Override
    public final boolean equals(final Object cacheObj)
    {
        boolean equal = false;
        if (cacheObj instanceof ContactsCacheKey)
        {
            if (cacheObj != this)
            {
                ContactsCacheKey cacheKey = ((ContactsCacheKey)cacheObj);
                // Equality of the filters is decided by ContactFilter.equals on the other key's
                // filter.
                if (cacheKey.filter.equals(this.filter) && cacheKey.flag == this.flag)
                {
                    equal = true;
                }
            }
            else
            {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public final int hashCode()
    {
        // Every key hashes to 1, so all keys land in one HashMap bucket and equals alone tells
        // them apart. This stays consistent with equals.
        return 1;
    }
}
