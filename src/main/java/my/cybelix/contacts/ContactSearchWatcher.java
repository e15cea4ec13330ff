/*
 * Only onTextChanged does anything. It turns the search field's text into the activity's
 * searchQuery and pushes that value to the contacts list filter. The other two callbacks are
 * empty.
 */
package my.cybelix.contacts;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contacts list when the user enters or clears data inside the search field.
 */
final class ContactSearchWatcher implements TextWatcher
{
    private final ContactsActivity activity;

    private ContactSearchWatcher(final ContactsActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ContactSearchWatcher(final ContactsActivity activity, byte marker)
    {
        this(activity);
    }

    @Override
    public final void afterTextChanged(final Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(final CharSequence sequence, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(final CharSequence sequence, int start, int before, int count)
    {
        // An empty field stores null rather than an empty string.
        if (sequence.length() == 0)
        {
            this.activity.searchQuery = null;
        }
        else
        {
            // The query is stored in lower case, so "Ann" becomes "ann".
            String lowerCaseQuery = sequence.toString().toLowerCase();
            this.activity.searchQuery = lowerCaseQuery;
        }

        // The stored searchQuery, not the raw field text, is what reaches setFilter.
        ContactsList list = this.activity.contactsList;
        list.setFilter(this.activity.searchQuery);
    }
}
