/*
 * Finds the list item for a given XMPP contact by equals and, on a match, stores the matcher's
 * contact object in that item.
 */
package my.cybelix.contacts;

import my.cybelix.service.xmpp.XmppContact;

final class XmppContactMatcher implements ContactItemPredicate
{
    private XmppContact contact;

    public XmppContactMatcher(final XmppContact mcontact)
    {
        super();
        this.contact = mcontact;
    }

    @Override
    public final boolean matches(final ContactItem contactitem)
    {
        if (contactitem instanceof XmppContactItem)
        {
            XmppContactItem item = ((XmppContactItem)contactitem);
            if (item.getContact().equals(this.contact))
            {
                // After a match the item holds the passed-in instance instead of its earlier one.
                // Under applyUntilMatched, only the first matching item is updated.
                item.setContact(this.contact);
                return true;
            }
        }

        return false;
    }
}
