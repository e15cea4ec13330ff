/*
 * Handles a tap on a number row. The tapped position indexes the activity contact's getEntries()
 * list directly, so the rows must follow the order of the entries, and the URI of that entry goes
 * to the activity's handleNumber.
 */
package my.cybelix.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.util.Uri;

final class NumberItemClickListener implements AdapterView.OnItemClickListener {
   final ContactInfoActivity activity;

   NumberItemClickListener(ContactInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      Uri uri = ((ContactAddress)this.activity.contact.getEntries().get(position)).getUri();
      this.activity.handleNumber(uri);
   }
}
