/*
 * Holds the contacts activity for SIP listener callbacks; the class body declares only the field
 * and the constructors.
 */
package my.cybelix.contacts;

import com.jalvatra.sip.SipListener;

final class ContactsSipListener implements SipListener
{
    private final ContactsActivity activity;

    private ContactsSipListener(final ContactsActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ContactsSipListener(final ContactsActivity activity, byte marker)
    {
        this(activity);
    }
}
