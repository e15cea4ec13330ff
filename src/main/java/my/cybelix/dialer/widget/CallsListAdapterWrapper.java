/*
 * Adapter for CallsList that answers any row checkbox change by calling the owner's listener
 * onCallsChanged, when a listener is set; which item changed is not passed on.
 */
package my.cybelix.dialer.widget;

import android.content.Context;

import java.util.List;

final class CallsListAdapterWrapper extends CallsAdapter {
    final CallsList owner;

    CallsListAdapterWrapper(final CallsList parent, final Context context, final List calls) {
        super(context, calls);

        this.owner = parent;
    }

    @Override
    protected final void onItemChecked(final CallItem item) {
        if (this.owner.listener != null) {
            this.owner.listener.onCallsChanged();
        }
    }
}
