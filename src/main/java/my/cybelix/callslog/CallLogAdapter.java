/*
 * Adapts an array of ListEntry rows to an Android list. Each entry supplies its own layout, view
 * holder and binding, while the adapter handles view recycling and treats negative ids as disabled
 * label rows. setEntries swaps in the whole array and triggers a redraw.
 */
package my.cybelix.callslog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class CallLogAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ListEntry[] entries;

    public CallLogAdapter(Context context)
    {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount()
    {
        // Before the first setEntries call the array is null, so the list shows zero rows.
        return entries != null ? entries.length : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        return entries[position];
    }

    @Override
    public final long getItemId(int position)
    {
        return entries[position].getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ListEntry entry = entries[position];
        int layout = entry.getLayoutId();
        Object holder;
        View view;
        if (convertView == null)
        {
            // The holder is stored as the view's tag, so a recycled view reuses it and skips the
            // findViewById lookups.
            view = inflater.inflate(layout, null);
            holder = entry.createViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = view.getTag();
        }
        entry.bindView(holder);
        return view;
    }

    @Override
    public final int getViewTypeCount()
    {
        // Two view types keep label rows and record rows in separate recycle pools, so a recycled
        // convertView has the layout its entry expects.
        return 2;
    }

    @Override
    public final int getItemViewType(int position)
    {
        return entries[position].getId() < 0L ? 0 : 1;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        return entries[position].getId() >= 0L;
    }

    public final void setEntries(ListEntry[] entries)
    {
        this.entries = entries;
        notifyDataSetChanged();
    }
}
