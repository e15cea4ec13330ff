package my.cybelix.contacts;

import android.content.Context;

import com.jalvatra.contacts.ContactFilter;

import my.cybelix.contacts.auth.AppAuthenticator;

public final class ContactsFilterHelper implements ContactFilter
{
    private Context context;

    public ContactsFilterHelper(final Context context)
    {
        this.context = context;
    }

    @Override
    public final void reset()
    {
        AppAuthenticator.hasAccount(this.context);
    }

    /**
     * Asks on every call whether the app's account exists. reset keeps no state.
     */
    @Override
    public final boolean isEnabled()
    {
        return AppAuthenticator.hasAccount(this.context);
    }
}
