/*
 * Checks how stored subscription permission codes, kept in SharedPreferences under the SIP URI
 * string, read back. Codes 1, 2 and 3 come back as stored, while 5 and a missing entry both read
 * as 0. isSubscribed is false for 1 and true for 2 and 3, and isPermitted tells 2 from 3.
 */
package my.cybelix.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvatra.sip.SipUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPermissionsTest {
	@Test
	public void storedCodesGivePendingAllowedOrDeniedAndOnlyAllowedOrDeniedAreAnswered() {
		// Written with commit before the constructor runs, so the new instance sees them.
		RuntimeEnvironment.getApplication().getSharedPreferences("SubscriptionPermissionsSharedPreferences", 0).edit()
				.putInt("sip:ann@example.org", 1).putInt("sip:bob@example.org", 2).putInt("sip:cid@example.org", 3)
				.putInt("sip:dan@example.org", 5).commit();
		SubscriptionPermissions permissions = new SubscriptionPermissions(RuntimeEnvironment.getApplication());
		assertEquals(1, permissions.getPermission(SipUri.create("sip:ann@example.org")));
		assertEquals(2, permissions.getPermission(SipUri.create("sip:bob@example.org")));
		assertEquals(3, permissions.getPermission(SipUri.create("sip:cid@example.org")));
		assertEquals(0, permissions.getPermission(SipUri.create("sip:dan@example.org")));
		assertEquals(0, permissions.getPermission(SipUri.create("sip:eve@example.org")));
		// a request gets an answer only when allowed (yes) or denied (no); pending ones wait
		assertFalse(SubscriptionPermissions.isSubscribed(1));
		assertTrue(SubscriptionPermissions.isSubscribed(2) && SubscriptionPermissions.isPermitted(2));
		assertTrue(SubscriptionPermissions.isSubscribed(3) && !SubscriptionPermissions.isPermitted(3));
	}
}
