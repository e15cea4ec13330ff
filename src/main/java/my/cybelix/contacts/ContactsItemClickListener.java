/*
 * Forwards a tap on a list row to the click listener supplied by that row's own ContactItem, found
 * through the list's adapter at the tapped position.
 */
package my.cybelix.contacts;

import android.view.View;
import android.widget.AdapterView;

final class ContactsItemClickListener implements AdapterView.OnItemClickListener
{
    private final ContactsList list;

    ContactsItemClickListener(final ContactsList contactsList)
   {
        super();
        this.list = contactsList;
   }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int pos, final long id)
    {
        ContactItem item = (ContactItem) this.list.adapter.getItem(pos);
        // getClickListener must return a non-null listener for every row that can be tapped.
        item.getClickListener().onItemClick(item);
    }
}
