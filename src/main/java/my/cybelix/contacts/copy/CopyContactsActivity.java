/*
 * Lets the user choose contacts to copy. Each onResume submits a CopyContactsLoadTask whose list
 * reaches the adapter through ContactsHandler; row, checkbox and select-all events edit the items'
 * checked flags and rerun updateButtons, and OK hands the checked contacts to CopyContactsTask.
 */
package my.cybelix.contacts.copy;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.contacts.ContactsLoadExecutor;
import my.cybelix.contacts.ContactsLoader;
import my.cybelix.widget.Button;

public class CopyContactsActivity extends VippieActivity {
    
    private ContactsLoadExecutor store;
    
    /**
     * Declared before loaders: field initializers run in text order, so callback is non-null when
     * ContactsListBuilder is built.
     */
    private ContactsCallback callback = new ContactsCallback(this);

    private ListView listView;
    private TextView loadingMessage;
    CheckBox selectAll;
    private Button okButton;
    
    ContactsAdapter adapter;
    
    /**
     * Built while the activity is constructed, so its messages are handled on the UI thread's
     * looper.
     */
    Handler handler = new ContactsHandler(this);

    private boolean loadingShown = true;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_contacts);

        store = new ContactsLoadExecutor();
        
        adapter = new ContactsAdapter(this);
        adapter.setCallback(new ActivityRefresher(this));

        listView = (ListView) findViewById(R.id.copy_contacts_list);
        listView.setAdapter(adapter);

        loadingMessage = (TextView) findViewById(R.id.copy_contacts_loading_message);
        
        selectAll = (CheckBox) findViewById(R.id.copy_contacts_select_all);
        selectAll.setOnClickListener(new SelectAllClickListener(this));

        okButton = (Button) findViewById(R.id.copy_contacts_btn_ok);
        okButton.setOnClickListener(new OkClickListener(this));
        
        updateButtons();
    }
    
    /**
     * Only the first loading call hides the list: loadingShown starts true, the first
     * updateVisibility(true) clears it and shows the loading message, and later reloads from
     * onResume return early so the list stays up; updateVisibility(false) always shows the list.
     */
    void updateVisibility(boolean loading) {
        if (loading) {
            if (!loadingShown) return;
            loadingShown = false;
        }
    	listView.setVisibility(loading ? View.GONE : View.VISIBLE); 
        loadingMessage.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        loadContacts();
    }
    
    @Override
    protected void onPause() {
        stopLoading();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        store.shutdown();
        store = null;
        super.onDestroy();
    }

    final private ContactsLoader[] loaders = new ContactsLoader[] {
        new ContactsListBuilder(this, this, callback)
    };
    
    private synchronized void loadContacts() {
        clearState();
        updateVisibility(true);
        store.submit(new CopyContactsLoadTask(this, loaders));
    }

    private synchronized void stopLoading() {

    }
    
    private synchronized void clearState() {

    }

	/**
	 * Counts checked items, unchecks select-all when not every item is checked, and enables OK
	 * when at least one is; for example 5 items with 3 checked clear the box and enable OK, while
	 * an empty list disables OK.
	 */
	final void updateButtons() {
		ContactsAdapter adapter = this.adapter;
		int selected = 0;
		for (int i=0; i<adapter.getCount(); i++) {
			if (((SelectableContactItem)adapter.getItem(i)).checked)
				selected++;
		}
		if (selectAll.isChecked()) {
			if (selected < adapter.getCount()) {
				selectAll.setChecked(false);
			}
		} 
		okButton.setEnabled(selected>0?true:false);
	}
   
}
