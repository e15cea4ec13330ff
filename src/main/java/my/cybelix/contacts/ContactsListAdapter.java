/*
 * Represents one contact as a row of the contacts list. applyFilter takes the current search text,
 * records where words of the name start with it, and selects the contact entry whose number starts
 * with it. getView, called afterwards, builds the row and highlights those spots with the shared
 * selection color. Row views are recycled through a ContactRowHolder kept as the view tag, and
 * clicks, long clicks and the details icon all go to the ContactItemCallbacks given at
 * construction.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.sip.IPresenceManager;
import com.jalvatra.sip.PresenceStatus;
import com.jalvatra.sip.SipUri;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.util.StringUtils;

public class ContactsListAdapter extends ContactItem {

	/**
	 * Contact shown by this row; its selected entry decides which number getView displays.
	 */
	Contact contact;
	ContactItemCallbacks listener;
	private String filter;
	/**
	 * Start offsets in the contact name of words that begin with the filter, as Integer values;
	 * applyFilter fills it and getView reads it.
	 */
	public final List matches = new LinkedList<Integer>();

	public ContactsListAdapter(final Contact contact,
			final ContactItemCallbacks myContactsList) {
		super();
		this.contact = contact;
		this.listener = myContactsList;
	}

	@Override
	public final View getView(final Context ctx, final LayoutInflater inflater,
			final View convertView, int position) {

		// Labels and color live in static fields, so they must be loaded before the switch and the
		// highlight spans below read them.
		ContactTypeLabels.init(ctx);

		ContactRowHolder viewHolder = null;
		View rowView = convertView;
		// A null convertView means there is no row to recycle: inflate one and cache its child
		// views in a holder kept as the tag, so later calls skip findViewById.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.contacts_list_row, null);
			viewHolder = new ContactRowHolder();
			viewHolder.typeIcon = (ImageView) rowView
					.findViewById(R.id.contacts_row_icon_type);
			viewHolder.statusIcon = (ImageView) rowView
					.findViewById(R.id.contacts_row_status_icon);
			viewHolder.nameView = (TextView) rowView
					.findViewById(R.id.contacts_row_name);
			viewHolder.numberView = (TextView) rowView
					.findViewById(R.id.contacts_row_number);
			viewHolder.imIcon = (ImageView) rowView
					.findViewById(R.id.contacts_row_im_icon);
			viewHolder.actionIcon = (ImageView) rowView
					.findViewById(R.id.contacts_row_icon_action);
			viewHolder.presenceView = (TextView) rowView
					.findViewById(R.id.contacts_row_presence);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ContactRowHolder) rowView.getTag();
		}

		// The callbacks supply the photo; without one the default icon is set, which also replaces
		// any photo left on a recycled row.
		final Bitmap photo = listener.getContactPhoto(contact);
		if (photo != null) {
			viewHolder.typeIcon.setImageBitmap(photo);
		} else {
			viewHolder.typeIcon.setImageResource(R.drawable.ic_list_contact);
		}

		final SpannableString name = new SpannableString(VippieApplication
				.getContactNameOrDefault(contact, ctx.getResources().getString(
						R.string.contact_name_default)));
		// Each recorded name match gets a span as long as the filter; for name "John Smith" and
		// filter "sm", matches holds 5 and characters 5 to 7 are highlighted.
		if (this.filter != null) {
			final int len = this.filter.length();
			if (this.matches != null) {

				for (final Iterator iterator = this.matches.iterator(); iterator
						.hasNext();) {
					final Integer index = (Integer) iterator.next();
					name.setSpan(new BackgroundColorSpan(
							ContactTypeLabels.selectedColor), index, index
							.intValue()
							+ len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
			}
		}
		viewHolder.nameView.setText(name);

		// Check matching type and update phone number label
		String num = "";
		// index becomes the label length, which is where the number starts inside num; it stays 0
		// when no label is added.
		int index = 0;
		// The type codes are the ones produced by OldContactsRepository.mapContactMethodType, and
		// any other code, such as -1, falls to the other label.
		if (PhoneTypes.countMatchingTypes(contact, position) > 0) {
			String label;
			switch (PhoneTypes.getPrimaryType(contact, position)) {
			case 6:
				label = ContactTypeLabels.faxLabel;
				break;
			case 2:
				label = ContactTypeLabels.homeLabel;
				break;
			case 3:
				label = ContactTypeLabels.mobileLabel;
				break;
			case 4:
				label = ContactTypeLabels.workLabel;
				break;
			case 5:
				label = ContactTypeLabels.workMobileLabel;
				break;
			case 1:
				label = ContactTypeLabels.sipUriLabel;
				break;
			default:
				label = ContactTypeLabels.otherLabel;
				break;
			}

			index = label.length();
			// The shown line is the short label followed by the user part of the selected entry's
			// URI.
			num = label
					+ contact.getSelectedEntry().getUri().getUser();

		}

		SpannableString number = null;
		if (this.filter != null) {
			number = new SpannableString(num);

			// indexOf finds only the first occurrence. With a two-character label and user
			// "+4912", filter "49" is found at 3, which is index + 1 with a plus at index 2, so
			// characters 3 to 5 are highlighted.
			final int offset = num.indexOf(this.filter);

			// highlight only a match right after the phone label, optionally
			// preceded by a plus sign
			if (offset == index || offset == index + 1
					&& number.charAt(index) == '+') {
				number.setSpan(
						new BackgroundColorSpan(
								ContactTypeLabels.selectedColor), offset,
						offset + filter.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// Without a filter the plain text is set, which also drops spans left from an earlier
		// filtered bind of a recycled row.
		viewHolder.numberView
				.setText(number != null ? number : new SpannableString(num));

		viewHolder.actionIcon.setImageResource(R.drawable.ic_list_details);
		// A new listener on every bind ties the details icon to this item even when the row view
		// came from another contact.
		viewHolder.actionIcon.setOnClickListener(new DetailsClickListener(this));

		viewHolder.imIcon.setVisibility(View.GONE);

		ImageView statusIcon = viewHolder.statusIcon;

		TextView statusText = viewHolder.presenceView;
		boolean statusFound = false;
		boolean statusTextFound = false;

		final IPresenceManager manager = VippieApplication
				.getSipManager().getPresenceManager();
		final SipUri uri = contact.getSipUri();
		// Presence is shown only for contacts with a SIP URI; a status text that is empty or just
		// "?" stays hidden.
		if (uri != null) {
			final PresenceStatus presence = manager.getPresence(uri);
			statusIcon.setImageResource(presence.getIconResource());
			statusFound = true;
			final String presenceText = presence.getStatusText();
			if (!StringUtils.isEmpty(presenceText)
					&& !presenceText.equals("?")) {
				statusText.setText(presenceText);
				statusTextFound = true;
			}
		}

		// Visibility is set on every bind so a recycled row does not keep the icon or text of a
		// previous contact.
		statusIcon.setVisibility(!statusFound ? View.GONE : View.VISIBLE);
		statusText.setVisibility(!statusTextFound ? View.GONE : View.VISIBLE);

		return rowView;
	}

	@Override
	public final String getTitle() {
		return VippieApplication.getContactName(contact);
	}

	@Override
	public final boolean applyFilter(String filter) {
		// A blank or whitespace-only filter counts as no filter: matches are cleared, the first
		// entry is selected and the item stays in the list.
		if (filter != null && filter.trim().equals("")) {
			filter = null;
		}
		this.filter = filter;
		if (filter != null) {
			// Only the name is lowercased; the filter characters are compared exactly as passed
			// in.
			final char[] filterChars = filter.toCharArray();
			this.matches.clear();
			boolean matched = false;
			char[] nameLowerChars;
			final String name = VippieApplication.getContactName(contact);
			if (name != null) {
				nameLowerChars = name.toLowerCase().toCharArray();
				final int namesCharLen = nameLowerChars.length;

				// Search for words of the name starting with the filter
				for (int start = 0; start < namesCharLen;) {
					// Words are separated only by space, newline or tab; this skips the gap before
					// the next word.
					while (start < namesCharLen && isWhitespace(nameLowerChars[start])) {
						start++;
					}
					int end = start;
					while (end < namesCharLen && !isWhitespace(nameLowerChars[end])) {
						end++;
					}

					boolean word = false;

					final int len = filterChars.length;
					// A word matches when it is at least as long as the filter and starts with it;
					// for "john smith" and "j" only offset 0 is added.
					if (end - start >= len) {
						word = true;
						for (int i = 0; i < len; i++) {
							if (filterChars[i] != nameLowerChars[start + i]) {
								word = false;
								break;
							}
						}
					}

					if (word) {
						matched = true;
						this.matches.add(start);
					}
					// end sits on whitespace or at the name's end, so each pass moves start
					// forward and the loop ends.
					start = end;
				}
			}

			int index = 0;
			// The first entry whose user part starts with the filter, with or without a leading
			// plus, becomes the selected entry and the item matches at once, keeping any name
			// matches found above. For filter "49", user "+4912" matches through the second test.
			for (final ContactAddress entry : (List<ContactAddress>) this.contact.getEntries()) {
				// Match phone numbers
				if (entry.getUri().getUser().startsWith(filter)) {
					this.contact.setSelectedIndex(index);
					return true;
				}

				// Check phone numbers with plus sign
				if (entry.getUri().getUser().startsWith("+" + filter)) {
					this.contact.setSelectedIndex(index);
					return true;
				}

				index++;
			}

			// No number matched, so the item is kept only if some word of the name did.
			return matched;
		} else {
			this.matches.clear();
			this.contact.setSelectedIndex(0);
			return true;
		}

	}

	/**
	 * Other whitespace characters, such as a carriage return, count as part of a word.
	 */
	private static boolean isWhitespace(final char c) {
		switch(c){
		case ' ': return true;
		case '\n': return true;
		case '\t': return true;
		default: return false;
	}
	}

	@Override
	public final ItemClickListener getClickListener() {
		// Item clicks and long clicks both go to the same callbacks object.
		return this.listener;
	}

	@Override
	public final ContextMenuListener getLongClickListener() {
		return this.listener;
	}

	public final Contact getContact() {
		return this.contact;
	}

	public final void setContact(final Contact contact) {
		this.contact = contact;
	}

}
