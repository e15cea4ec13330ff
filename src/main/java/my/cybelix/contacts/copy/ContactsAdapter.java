/*
 * Backs the copy screen's list of SelectableContactItem rows, each a name label plus checkbox
 * bound through a ViewHolder kept in the row's tag. The items' checked flags are the selection
 * state; checkbox changes and every notifyDataSetChanged call end in dispatchRefresh, which tells
 * the registered RefreshListener so the activity can recompute its buttons.
 */
package my.cybelix.contacts.copy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.cybelix.R;
import my.cybelix.VippieApplication;

final class ContactsAdapter extends BaseAdapter {
    private Context context;
    private List items = new ArrayList(0);
    private RefreshListener callback;

    public ContactsAdapter(Context context) {
        this.context = context;
    }

    public final void setCallback(RefreshListener callback) {
        this.callback = callback;
    }
    
    public final void setItems(List items) {
        // A null list becomes an empty one, so getCount and updateButtons never dereference null.
        this.items = (items == null) ? new ArrayList(0) : items;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.checkable_item, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.label = (TextView) view.findViewById(R.id.label);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checked);
            holder.listener = new CheckedChangeListener(this);
            holder.checkBox.setOnCheckedChangeListener(holder.listener);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        final SelectableContactItem item = (SelectableContactItem)items.get(position);
        final String name = VippieApplication.getContactNameOrDefault(item.getContact(), context.getString(R.string.contact_name_default));
        holder.label.setText(name);
        // The listener must be re-pointed before setChecked, because setChecked on a recycled row
        // fires onCheckedChanged and would otherwise write this item's state into the row's
        // previous item.
        holder.listener.item = item;
        holder.checkBox.setChecked(item.checked);

        return view;
    }

    /**
     * Redraws rows and then notifies the refresh listener, so bulk changes such as select-all also
     * update the OK button.
     */
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        dispatchRefresh();
    }
    
    public final void dispatchRefresh() {
    	final RefreshListener callback = this.callback;
    	if (callback != null)
    		callback.onRefresh();
    }
}
