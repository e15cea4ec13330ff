package my.cybelix.contacts.copy;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvatra.util.Log;

import java.util.List;

import my.cybelix.R;
import my.cybelix.VippieApplication;

/**
 * Copies the selected contacts in the background: a progress dialog appears before the work, the
 * background step copies the list and calls the NAB manager's refresh, and the result step
 * dismisses the dialog, toasts on success and closes the activity either way.
 */
final class CopyContactsTask extends AsyncTask<List, Void, Boolean> {
    final CopyContactsActivity activity;
	private final Context context;
    private ProgressDialog progressDialog;
	
	
	public CopyContactsTask(CopyContactsActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(List... arg) {
		return copyContacts(arg);
	}

    @Override
	protected void onPostExecute(Boolean result) {
    	if (activity.isFinishing()) return;
    	progressDialog.setMessage(context.getResources().getText(R.string.copy_contacts_completed));
    	progressDialog.dismiss();
    	if (result) {
    		Toast.makeText(context, R.string.contact_saved_toast, Toast.LENGTH_SHORT).show();
    	}
    	activity.finish();
    }

    
    @Override
	protected void onPreExecute() {
    	progressDialog = ProgressDialog.show(context, null, context.getResources().getText(R.string.copy_contacts_progress));
    	}

    /**
     * Only the first list argument is used; any exception from copying or refreshing is logged and
     * turned into false, so the activity still closes but without the success toast.
     */
    private Boolean copyContacts(List... args) {
		List list = args[0];
    	try {
			my.cybelix.nab.contacts.ContactsCopier.copy(context, list);
			VippieApplication.getNabManager().refresh();
	        return true;
    	}catch (Exception e) {
            Log.e("CopyContactsActivity error copying contacts: " + e, e);
    	}
    	return false;
    }
}
