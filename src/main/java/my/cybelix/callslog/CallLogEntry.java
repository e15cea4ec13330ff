/*
 * Presents one HistoryRecord as a list row. bindView fills a RowHolder with a name, a direction
 * icon, the time and an action button, and the click and context-menu handlers start a call, a
 * message or a contact screen for the record's address. The contact shown is cached in the
 * record's tag by loadContact and released by unbind, so bindView can show a contact name only
 * after loadContact has stored one there.
 */
package my.cybelix.callslog;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.history.HistoryRecord;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.contacts.ContactInfoActivity;
import my.cybelix.util.DeviceInfo;

public final class CallLogEntry implements ListEntry {
	private final HistoryRecord call;
	private final DateFormat timeFormat;
	
	public CallLogEntry(HistoryRecord call) {
		// Rows show only the hour and minute of the record.
		this.timeFormat = new SimpleDateFormat("HH:mm");
		this.call = call;
	}

	@Override
	public final long getId() {
		return call.getRecordId();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.callslog_list_row;
	}
	
	@Override
	public final Object createViewHolder(View view) {
		RowHolder holder = new RowHolder();
		holder.icon = (ImageView) view.findViewById(R.id.calllog_row_icon);
		holder.name = (TextView) view.findViewById(R.id.calllog_row_name);
		holder.dateTime = (TextView) view.findViewById(R.id.calllog_row_date_time);
		holder.button = (ImageView) view.findViewById(R.id.callog_row_button);
		return holder;
	}

	@Override
	public final void bindView(Object tag) {
		RowHolder holder = (RowHolder) tag;
		// The tag holds the Contact stored by loadContact, or null when none was found or unbind
		// cleared it.
		Object cachedContact = call.getTag();
		if (cachedContact instanceof Contact) {
			String s = VippieApplication.getContactNameOrDefault((Contact) cachedContact, null);
			holder.name.setText(s);
		}
		else
		{
			// Without a contact, the part after a single colon is shown, so "sip:alice" gives
			// "alice". An address with no colon or with more than one, such as "sip:alice:5060",
			// falls back to the default name.
			String[] array = call.getAddress().split(":");
			if (array.length == 2)
			{
				holder.name.setText(array[1]);
			}
			else
			{
				holder.name.setText(R.string.contact_name_default);
			}
		}
		int res = 0;
		// Types 0 to 2 and 65536 to 65538 get an icon; any other type leaves res at 0.
		switch (this.call.getType())
		{
		case 0:
			res = R.drawable.ic_list_incoming_call;
			break;
		case 1:
			res = R.drawable.ic_list_outgoing_call;
			break;
		case 2:
			res = R.drawable.ic_list_missed_call;
			break;
		case 65536:
			res = R.drawable.ic_list_incoming_call;
			break;
		case 65537:
			res = R.drawable.ic_list_outgoing_call;
			break;
		case 65538:
			res = R.drawable.ic_list_incoming_message_unread;
			break;
		}
		holder.icon.setImageResource(res);
		holder.dateTime.setText(timeFormat.format(call.getDate()));
		// Types up to 65535 are calls, up to 131071 are messages
		int resId = 0;
		if (call.getType() <= 65535) {
			resId = R.drawable.tab_dialpad;
		}
		else if (call.getType() <= 131071) {
			resId = R.drawable.tab_messages;
		}
		// A type above 131071 leaves resId at 0.
		holder.button.setImageResource(resId);
	}
	
	@Override
	public final void unbind() {
		call.setTag(null);
	}
	
	@Override
	public final void onClick(Context context) {
		// Call-range types pass mode 1 and message-range types pass mode 2; a type above 131071
		// does nothing.
		if (call.getType() <= 65535) {
			VippieApplication.handleNumber(context, Uri.parse(call.getAddress()), 1);
		} else if (call.getType() <= 131071) {
			VippieApplication.handleNumber(context, Uri.parse(call.getAddress()), 2);
		}
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu) {
		menu.setHeaderTitle(R.string.calllog_ctx_memu_title);
		menu.add(0, 3, 0, R.string.menu_call);
		DeviceInfo.hasTelephony();
		menu.add(0, 4, 0, R.string.menu_send_msg);
		Contact contact = null;
		try
		{
			if (call.getTag() instanceof Contact) {
				contact = (Contact) call.getTag();
			}
			// A cached contact with an id of at least zero gets the view-contact item (6);
			// otherwise, including when no contact is cached, the add-to-contacts item (5) is
			// offered. Item ids 3 to 6 must match the cases in onContextItemSelected.
			if (contact != null && contact.getId() >= 0L) {
				menu.add(0, 6, 0, R.string.menu_view_contact);
			}
			else
			{
				menu.add(0, 5, 0, R.string.menu_add_to_contacts);
			}
		}
		catch (ClassCastException e)
		{
			Log.e((Throwable) e);
		}
	}
	
	@Override
	public final boolean onContextItemSelected(Context context, MenuItem item) {
		switch (item.getItemId())
		{
		case 3:
			VippieApplication.handleNumber(context, Uri.parse(this.call.getAddress()), 1);
			return true;
		case 4:
			VippieApplication.handleNumber(context, Uri.parse(this.call.getAddress()), 2);
			return true;
		case 5:
		{
			Intent intent = new Intent(context, ContactInfoActivity.class);
			intent.setAction("android.intent.action.EDIT");
			// The contact editor is pre-filled with this record's full URI.
			intent.putExtra("EXTRA_CONTACT_SIP_URI", Uri.parse(this.call.getAddress()).getUri());
			context.startActivity(intent);
			return true;
		}
		case 6:
		{
			Contact contact;
			try
			{
				// A tag that is not a Contact ends the selection as handled without opening
				// anything.
				contact = (Contact) this.call.getTag();
			}
			catch (ClassCastException e)
			{
				return true;
			}
			Intent intent = new Intent(context, ContactInfoActivity.class);
			intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
			context.startActivity(intent);
			return true;
		}
		}
		return false;
	}
	
	@Override
	public final void loadContact() {
		Contact cachedContact = null;
		try
		{
			cachedContact = VippieApplication.getContactsManager().findContactByUri(Uri.parse(call.getAddress()), true);
		}
		catch (Exception e)
		{
			Log.w("CallsLogListEntry error setting cached contact: ", e);
		}
		// A failed lookup leaves cachedContact null, so the tag is cleared and bindView falls back
		// to the address.
		call.setTag(cachedContact);
	}
}
