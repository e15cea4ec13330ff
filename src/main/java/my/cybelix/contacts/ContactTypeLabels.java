/*
 * Static store of the short phone-type labels and the highlight color that ContactsListAdapter
 * reads while binding rows. init copies them from the given Context's resources whenever the
 * initialized flag is false, so it must run before any of these fields are read.
 */
package my.cybelix.contacts;

import android.content.Context;

import my.cybelix.R;

final class ContactTypeLabels {
	static boolean initialized;
	static int selectedColor;
	static String sipUriLabel;
	static String mobileLabel;
	static String homeLabel;
	static String workLabel;
	static String workMobileLabel;
	static String faxLabel;
	static String otherLabel;

	static void init(final Context ctx) {
		if (!initialized) {
			// getColor resolves the color resource to an ARGB int, used as the background of
			// highlight spans.
			selectedColor = ctx.getResources().getColor(
					R.color.contact_list_text_sel);
			sipUriLabel = ctx.getString(R.string.phone_type_sip_uri_short);
			mobileLabel = ctx.getString(R.string.phone_type_mobile_short);
			homeLabel = ctx.getString(R.string.phone_type_home_short);
			workLabel = ctx.getString(R.string.phone_type_work_short);
			workMobileLabel = ctx
					.getString(R.string.phone_type_work_mobile_short);
			faxLabel = ctx.getString(R.string.phone_type_fax_short);
			otherLabel = ctx.getString(R.string.phone_type_other_short);
		}
	}
}
