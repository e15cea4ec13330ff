/*
 * Copies a row checkbox's new state into its CallItem's selected flag, then calls the adapter's
 * onItemChecked, so the adapter already sees the new state.
 */
package my.cybelix.dialer.widget;

import android.widget.CompoundButton;

final class CallCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallsAdapter adapter;
    final CallItem item;

    CallCheckedListener(final CallsAdapter adapter, final CallItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton cb, final boolean checked) {
        this.item.selected = checked;
        this.adapter.onItemChecked(this.item);
    }
}
