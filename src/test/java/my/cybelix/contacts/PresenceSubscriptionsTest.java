/*
 * Opens the presence subscriptions screen for a signed-in user and checks that its three tabs hold
 * the pending, allowed and denied lists, each showing its empty view when no address is
 * subscribed.
 */
package my.cybelix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import my.cybelix.AndroidHost;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.SignedIn;
import my.cybelix.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(NewProcess.class)
public class PresenceSubscriptionsTest {
	@Test
	public void subscriptionsShowPendingAllowedAndDeniedLists() {
		SignedIn.main();
		PresenceSubscriptions screen = (PresenceSubscriptions) Start.start(new Intent(RuntimeEnvironment.getApplication(), PresenceSubscriptions.class));
		assertTrue(Start.describe(screen).contains("Pending\n  Allowed\n  Denied"));
		// The tab at index i hosts a list whose subscriptionType is i plus one, so pending is 1,
		// allowed 2 and denied 3.
		for (int tab = 0; tab < 3; tab++) {
			screen.getTabHost().setCurrentTab(tab);
			PresenceSubscriptionsList list = (PresenceSubscriptionsList) screen.getLocalActivityManager().getCurrentActivity();
			// Gives the list time to load before its adapter is counted.
			AndroidHost.run(100);
			// the presence manager reports no subscribed addresses: each list shows its empty text
			assertEquals(tab + 1, list.subscriptionType);
			assertEquals(0, ((ListView) list.findViewById(R.id.presence_subscriptions_list)).getAdapter().getCount());
			assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
		}
	}
}
