package my.cybelix.contacts;

import android.content.Context;
import android.content.res.Resources;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.util.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import my.cybelix.R;

/**
 * Stores phone types list and corresponding URIs
 */
public final class PhoneTypes {
	/**
	 * uris and labels stay null until loadTypeLabels runs. After that they have equal length and
	 * matching order.
	 */
	private Uri[] uris;
	private String[] labels;
	private static final int[] GENERAL_TYPES = {1, 2, 3, 4, 5};

	private static final int[] XMPP_TYPES = {7};

	/**
	 * Gets the URIs collected by loadTypeLabels, in the order of the labels
	 *
	 * @return collected URIs
	 */
	public final Uri[] getUris() {
		return uris;
	}

	/**
	 * Gets the labels collected by loadTypeLabels, in the order of the URIs
	 *
	 * @return collected labels
	 */
	public final String[] getLabels() {
		return labels;
	}

	private static boolean isTypeAllowed(int filter, int number) {
		// Only the lowest bit is tested. Filter 0 or any even filter allows nothing, and any odd
		// filter allows exactly types 1 to 5.
		if ((filter & 1) != 0) {
			for (int i = 0; i < GENERAL_TYPES.length; i++) {
				final int type = GENERAL_TYPES[i];
				if (type == number) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fills uris and labels array
	 *
	 * @param c application context
	 * @param entry contact entry
	 * @param filter allowed phone types
	 */
	public final void loadTypeLabels(Context c, Contact entry, int filter) {
		// labels
		ArrayList units = new ArrayList(10);
		// uris
		ArrayList rawUris = new ArrayList(10);
		List unitUris = entry.getEntries();
		// Skipped entries leave no gap, so indexes line up between uris and labels but not with
		// getEntries().
		for (Iterator it = unitUris.iterator(); it.hasNext();) {
			ContactAddress unit = (ContactAddress) it.next();
			int value = unit.getType();
			if (!isTypeAllowed(filter, value)) {
				// don't add
				continue;
			}

			String type;
			Resources resources = c.getResources();
			switch (value) {
				case 1 :
					type = resources.getString(R.string.phone_type_sip_uri);
					break;
				case 2 :
					type = resources.getString(R.string.phone_type_home);
					break;
				case 3 :
					type = resources.getString(R.string.phone_type_mobile);
					break;
				case 4 :
					type = resources.getString(R.string.phone_type_work);
					break;
				case 5 :
					type = resources.getString(R.string.phone_type_work_mobile);
					break;
				case 6 :
					type = resources.getString(R.string.phone_type_fax);
					break;
				case 7 :
					type = resources.getString(R.string.phone_type_xmpp);
					break;
				default :
					type = resources.getString(R.string.phone_type_other);
					break;
			}
			Uri uri = unit.getUri();
			rawUris.add(uri);
			// The label is the type name, a space, then the address, e.g. the mobile name followed
			// by " 123".
			units.add(type + " " + uri.getAddress());
		}
		// Both arrays are replaced on every call and are empty when no entry passes.
		uris = new Uri[rawUris.size()];
		rawUris.toArray(uris);
		labels = new String[units.size()];
		units.toArray(labels);
	}

	/**
	 * Returns number of allowed types of contact
	 *
	 * @param contact contact entry
	 * @param filter allowed phone types
	 * @return allowed types
	 */
	public static int countMatchingTypes(Contact contact, int filter) {
		// Counts addresses, not distinct types: two mobile numbers count 2.
		int items = 0;
		List all = contact.getEntries();
		for (Iterator it = all.iterator(); it.hasNext();) {
			ContactAddress unit = (ContactAddress) it.next();
			int value = unit.getType();
			if (isTypeAllowed(filter, value)) {
				++items;
			}
		}
		return items;
	}

	public static void collectMatchingNumbers(List target, Contact contact) {
		List all = contact.getEntries();
		for (Iterator it = all.iterator(); it.hasNext();) {
			ContactAddress unit = (ContactAddress) it.next();
			int value = unit.getType();
			// Always uses filter 1, keeps getEntries() order, and appends to target.
			if (isTypeAllowed(1, value)) {
				target.add(unit);
			}
		}
	}

	/**
	 * Finds first allowed Uri for the contact specified
	 *
	 * @param contact contact entry
	 * @param filter allowed phone types
	 * @return first suitable Uri
	 */
	public static Uri findFirstUri(Contact contact, int filter) {
		List all = contact.getEntries();
		for (Iterator it = all.iterator(); it.hasNext();) {
			ContactAddress unit = (ContactAddress) it.next();
			int value = unit.getType();
			if (isTypeAllowed(filter, value)) {
				return unit.getUri();
			}
		}
		// Reached when no entry passes the filter.
		return null;
	}

	public static int getPrimaryType(Contact entry, int filter) {
		// Returns the selected entry's type without checking it against the allowed types. Returns
		// -1 when bit 1 is clear or no entry is selected.
		if ((filter & 1) != 0) {
			ContactAddress address = entry.getSelectedEntry();
			if (address != null) {
				return address.getType();
			}
		}
		return -1;
	}
}
