/*
 * Presents an array of contact items to a list in one of three ways: a filtered subset, the
 * grouped list with letter headers from ContactSectionIndexer, or the plain array. filteredCount
 * chooses the view: 0 or more shows the filtered array, and -1 shows the full list. The field
 * starts at 0, so getCount returns 0 until setItems runs. Each row builds its own view through
 * ContactItem.getView, and getItemViewType maps a row's class to its index in viewTypes.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for contact items, with optional alphabetical sections and text filtering.
 */
public final class ContactsAdapter extends BaseAdapter implements SectionIndexer
{
    /**
     * Registered row classes; a class's index is its view type. SectionItem is registered first,
     * so it is type 0.
     */
    private final List viewTypes;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Passed to every item's getView. It stays at Integer.MAX_VALUE until setItemWidth is called.
     */
    private int itemWidth;
    private boolean grouped;
    private ContactItem[] items;
    /**
     * setItems sizes this to the full item array, so a filter can never yield more matches than it
     * holds.
     */
    private ContactItem[] filteredItems;
    private String filterText;
    /**
     * Number of valid leading entries in filteredItems, or -1 when no filter is active.
     */
    private int filteredCount;
    private ContactSectionIndexer sectionIndexer;

    public ContactsAdapter(final Context actcontext)
    {
        super();
        ArrayList viewTypesList = new ArrayList(10);
        this.viewTypes = viewTypesList;
        this.itemWidth = Integer.MAX_VALUE;
        this.grouped = true;
        this.context = actcontext;
        this.inflater = LayoutInflater.from(actcontext);
        this.sectionIndexer = new ContactSectionIndexer(new CollatorComparator());
        this.registerViewType(SectionItem.class);
    }

    /**
     * Registering a class twice has no effect. getViewTypeCount reports the size of this list.
     */
    public final void registerViewType(final Class viewtype)
    {
        if (!this.viewTypes.contains(viewtype))
        {
            this.viewTypes.add(viewtype);
        }
    }

    @Override
    public final int getCount()
    {
        // Grouped mode counts the items plus one header per section, so 10 contacts spread over 3
        // letters give 13.
        return this.filteredCount >= 0 ? this.filteredCount : this.items != null ? this.grouped ? this.items.length + this.sectionIndexer.getSectionCount() : this.items.length : 0;
    }

    @Override
    public final Object getItem(final int itemindex)
    {
        return this.itemAt(itemindex);
    }

    @Override
    public final long getItemId(final int position)
    {
        // Every row reports ID 0.
        return 0;
    }

    private ContactItem itemAt(int itemindex)
    {
        ContactItem itemat = null;
        if (this.filteredCount >= 0)
        {
            itemat = this.filteredItems[itemindex];
        }
        else if (items != null)
        {
            itemat = this.grouped ? this.sectionIndexer.getItemAt(itemindex) : items[itemindex];
        }
        return itemat;
    }

    @Override
    public final int getViewTypeCount()
    {
        return viewTypes.size();
    }

    @Override
    public final int getItemViewType(int itemviewtypeindex)
    {
        ContactItem item = this.itemAt(itemviewtypeindex);
        // An item whose class was never registered makes this method throw IllegalStateException.
        int typeIndex = viewTypes.indexOf(item.getClass());
        if (typeIndex < 0)
        {
            throw new IllegalStateException(String.format("Type not registered! %s", item.getClass()));
        }

        return typeIndex;
    }

    @Override
    public final boolean isEnabled(int itemindex)
    {
        boolean enable = true;
        // Header rows are disabled only in grouped, unfiltered mode; the filtered view contains
        // only what filter matched.
        if (filteredCount < 0 && this.grouped && this.sectionIndexer.getSectionAt(itemindex) != null)
        {
            enable = false;
        }
        return enable;
    }

    @Override
    public final View getView(int viewindex, View detailsview, ViewGroup viewgroup)
    {
        ContactItem item = (ContactItem) this.getItem(viewindex);
        return item.getView(this.context, this.inflater, detailsview, this.itemWidth);
    }

    public final void setItemWidth(int itemwidth)
    {
        this.itemWidth = itemwidth;
    }

    /**
     * Drops any active filter and rebuilds the section index from scratch before notifying the
     * list.
     */
    public final void setItems(ContactItem[] activeitems)
    {
        filteredItems = new ContactItem[activeitems != null ? activeitems.length : 0];
        filteredCount = -1;
        filterText = null;
        items = activeitems;
        this.sectionIndexer.clear();
        this.sectionIndexer.setItems(activeitems);
        this.notifyDataSetChanged();
    }

    public final void filter(String filterstring)
    {
        ContactItem[] contactItem;
        int contactItemCount;

        // Clearing calls applyFilter with the empty or null query on every non-null entry in
        // filteredItems, including stale entries past the old count.
        if ((filterstring == null) || (filterstring.length() == 0))
        {
            filterText = null;
            filteredCount = -1;
            if (filteredItems != null)
            {
                for (ContactItem item : filteredItems)
                {
                    if (item != null)
                    {
                        item.applyFilter(filterstring);
                    }
                }
            }
        } else {
            // When the new text extends the old one, only the previous matches are searched;
            // otherwise the full items array is scanned. For example, if "jo" matched 5 items,
            // "joh" scans just those 5.
            if ((filterText != null) && (filterText.length() < filterstring.length()) && (filterstring.startsWith(filterText)))
            {
                contactItem = filteredItems;
                contactItemCount = filteredCount;
            } else
            {
                if (items == null)
                {
                    return;
                }
                contactItem = items;
                contactItemCount = items.length;
            }
            filterText = filterstring;
            filteredCount = 0;
            for (int counter = 0; counter < contactItemCount; counter++)
            {
                // In the narrowing case this loop reads and writes filteredItems at once. The
                // write index never passes the read index, so no unread entry is overwritten.
                if (contactItem[counter].applyFilter(filterstring))
                {
                    filteredItems[(this.filteredCount++)] = contactItem[counter];
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Walks items in array order and stops at the first item the predicate accepts; any work on
     * that item is done by the predicate itself. The list is not notified afterwards.
     */
    public final void applyUntilMatched(final ContactItemPredicate predicate)
    {
        if (this.items == null)
        {
            return;
        }

        ContactItem[] currentItems = this.items;
        int length = currentItems.length;

        for (int i = 0; true; ++i)
        {
            if (i < length)
            {
                if (predicate.matches(currentItems[i]))
                {
                    break;
                }
            }
            else
            {
                return;
            }
        }
    }

    /**
     * After this call, context and inflater are null, and later getView calls pass those nulls to
     * the items.
     */
    public final void releaseResources()
    {
        this.context = null;
        this.inflater = null;
    }

    @Override
    public final int getPositionForSection(int sectionindex)
    {
        // An index past the end is clamped to the last section, so 30 with 26 sections gives 25.
        int position = Math.min(sectionindex, this.sectionIndexer.getSectionCount() - 1);
        return this.sectionIndexer.getSectionStart(position);
    }

    @Override
    public final int getSectionForPosition(int positionindex)
    {
        return this.sectionIndexer.getSectionForPosition(positionindex);
    }

    @Override
    public final Object[] getSections()
    {
        return this.sectionIndexer.getSections();
    }
}
