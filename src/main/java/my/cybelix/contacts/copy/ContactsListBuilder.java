package my.cybelix.contacts.copy;

import android.content.Context;

import com.jalvatra.contacts.Contact;

import java.util.List;

import my.cybelix.contacts.ContactItemCallbacks;
import my.cybelix.contacts.ContactLoader;

/**
 * Contact loader for the copy screen that turns each loaded Contact into a SelectableContactItem
 * sharing the loader's contactStore callbacks. New items start unchecked, since checked defaults
 * to false, and the result keeps the source order.
 */
final class ContactsListBuilder extends ContactLoader {
    final CopyContactsActivity activity;
    
    public ContactsListBuilder(CopyContactsActivity activity, Context context, ContactItemCallbacks contactStore) {
        super(context, contactStore, null);
        this.activity = activity;
    }

    @Override
    protected final void convertAll(List contacts, List result) {
        for(int index = 0; index < contacts.size(); index++) {
            result.add(new SelectableContactItem((Contact)contacts.get(index), contactStore));
        }
    }
}
