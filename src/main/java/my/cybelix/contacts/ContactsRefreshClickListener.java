/*
 * Starts contact creation on the contacts list when the attached view is clicked; the clicked view
 * is not used.
 */
package my.cybelix.contacts;

import android.view.View;

final class ContactsRefreshClickListener implements View.OnClickListener
{
    private final ContactsList list;

    ContactsRefreshClickListener(final ContactsList contactsList)
   {
        super();
        this.list = contactsList;
   }

    @Override
    public final void onClick(final View view)
    {
        this.list.createContact();
    }
}
