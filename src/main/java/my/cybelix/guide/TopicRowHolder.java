/*
 * Holds a list row's title view so that recycled rows skip findViewById.
 */
package my.cybelix.guide;

import android.widget.TextView;

final class TopicRowHolder {
    TextView titleView;

    TopicRowHolder() {}
}
