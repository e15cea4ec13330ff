package my.cybelix.contacts;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import my.cybelix.R;

/**
 * Three tabs, each hosting PresenceSubscriptionsList. The "type" extra selects the list: 1
 * pending, 2 allowed, 3 denied.
 */
public class PresenceSubscriptions extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presence_subscriptions);
		this.setTitle(R.string.presence_subscriptions);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, PresenceSubscriptionsList.class);
		intent.putExtra("type", 1);

		// Initialize a TabSpec for each tab and add it to the TabHost
		String label = res
				.getString(R.string.presence_subscriptions_pending);
		spec = tabHost
				.newTabSpec("pending")
				.setIndicator(label,
						res.getDrawable(R.drawable.ic_contact_pending))
				.setContent(intent);
		tabHost.addTab(spec);


		// Do the same for the other tabs
		intent = new Intent().setClass(this, PresenceSubscriptionsList.class);
		intent.putExtra("type", 2);
		label = res.getString(R.string.presence_subscriptions_allowed);
		spec = tabHost
				.newTabSpec("allowed")
				.setIndicator(label,
						res.getDrawable(R.drawable.ic_contact_allowed))
				.setContent(intent);
		tabHost.addTab(spec);


		intent = new Intent().setClass(this, PresenceSubscriptionsList.class);
		intent.putExtra("type", 3);
		label = res.getString(R.string.presence_subscriptions_denied);
		spec = tabHost
				.newTabSpec("denied")
				.setIndicator(label,
						res.getDrawable(R.drawable.ic_contact_denied))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tabs are indexed in the order they were added, so index 0 opens the pending list.
		tabHost.setCurrentTab(0);
	}
}
