/*
 * Lets the user choose how to handle the number passed in EXTRA_NUMBER. The list has two items and
 * is titled with the matching contact's name, or with the number itself. A missing or unparsable
 * number closes the screen before any layout is set. Leaving the screen, by stop or back press,
 * clears the last native number in VippieApplication. Because onStop also finishes the activity,
 * the chooser does not survive being hidden.
 */
package my.cybelix.dialer;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.VippieListActivity;

public class NativeCallmodeActivity extends VippieListActivity {
	
	private String number;
	
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		number = getIntent().getStringExtra("EXTRA_NUMBER");		
		if (number == null) {
			finish();
			return;
		}
		
		Uri uri = Uri.parse(number);
		if (uri == null) {
			Log.w("Unsupported uri:" + number);
			finish();
			return;
		}
		
		setContentView(R.layout.native_callmode_dialog);
		
		titleView = (TextView)findViewById(R.id.dialog_title);
		
		com.jalvatra.contacts.Contact contact = VippieApplication.getContactsManager().findContactByUri(uri, false);
		titleView.setText(VippieApplication.getContactNameOrDefault(contact, number));
		
		String[] items = { 
				getString(R.string.native_callmode_dialog_native),
				getString(R.string.app_name)
				};
		setListAdapter(new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, items));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		finish();
		VippieApplication.clearLastNativeNumber();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		VippieApplication.clearLastNativeNumber();
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// Positions follow the items array: 0 passes the raw number to callNumber and finishes,
		// and 1 passes the parsed Uri to handleNumber.
		switch (position) {
			case 0:
				VippieApplication.callNumber(number);
				finish();
				break;
			case 1:
				VippieApplication.handleNumber(this, Uri.parse(number), 1);
				break;
		}
	}

}
