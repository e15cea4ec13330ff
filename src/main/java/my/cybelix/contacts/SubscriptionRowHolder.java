/*
 * Caches one subscriptions row's views and its check listener as the row tag, so recycled rows are
 * rebound without lookups.
 */
package my.cybelix.contacts;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class SubscriptionRowHolder {

	ImageView icon;
	TextView name;
	CheckBox checkBox;
	SubscriptionCheckListener listener;

	SubscriptionRowHolder() {
		super();
	}
}
