/*
 * Broadcasts the URI binding intent the app listens for and checks that the old and new addresses
 * are stored as a pair. The pair is found from either end, and again through a fresh binding
 * manager that reads it from storage.
 */
package my.cybelix.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jalvatra.contacts.ContactLinks;
import com.jalvatra.util.Uri;

import my.cybelix.AndroidHost;
import my.cybelix.SignedIn;
import my.cybelix.VippieApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import my.cybelix.NewProcess;
import org.robolectric.RuntimeEnvironment;

@RunWith(NewProcess.class)
public class UriBindingTest {
	@Test
	public void theStackBindingAnAddressStoresTheOldAndNewPair() {
		SignedIn.main();
		// what the SIP layer broadcasts when the stack reports the account's new address
		Intent binding = new Intent("my.cybelix.URI_BINDING").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The extra is a two-element array, old address first and new one second, as the from and
		// to asserts below show.
		binding.putExtra("EXTRA_URI", new String[] { "tel:+60123456789", "sip:alice@example.org" });
		RuntimeEnvironment.getApplication().sendBroadcast(binding);
		AndroidHost.run(100);

		ContactLinks links = VippieApplication.getSipManager().getContactLinks();
		assertEquals("sip:alice@example.org", links.findPair(Uri.parse("tel:+60123456789")).getTo().getUriString());
		assertEquals("tel:+60123456789", links.findPair(Uri.parse("sip:alice@example.org")).getFrom().getUriString());
		// a national number finds the pair stored under its "+6" form, also from storage
		assertEquals("sip:alice@example.org",
				new UriBindingManager(RuntimeEnvironment.getApplication()).findPair(Uri.parse("tel:0123456789")).getTo().getUriString());
	}
}
