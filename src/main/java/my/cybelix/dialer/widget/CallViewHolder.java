/*
 * Caches one calls-list row's icon, number, state and checkbox views, so getView looks them up
 * once per inflated row and reuses them on recycled rows.
 */
package my.cybelix.dialer.widget;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class CallViewHolder {
    public ImageView iconView;
    public TextView numberView;
    public TextView stateView;
    final CallsAdapter adapter;
    public CheckBox checkBox;

    private CallViewHolder(final CallsAdapter adapter) {
        this.adapter = adapter;
    }

    CallViewHolder(final CallsAdapter adapter, final byte marker) {
        this(adapter);
    }
}
