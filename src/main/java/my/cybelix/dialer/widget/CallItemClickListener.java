/*
 * Turns a tap on row pos into the CallItem at that index of the owner's calls list and passes its
 * call to the owner's listener, when one is set.
 */
package my.cybelix.dialer.widget;

import android.view.View;
import android.widget.AdapterView;

final class CallItemClickListener implements AdapterView.OnItemClickListener {
    final CallsList owner;

    CallItemClickListener(final CallsList parent) {
        this.owner = parent;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        final CallItem item = (CallItem)this.owner.calls.get(pos);

        if (this.owner.listener != null) {
            this.owner.listener.onCallSelected(item.call);
        }
    }
}
