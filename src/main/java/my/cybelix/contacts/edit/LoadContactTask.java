package my.cybelix.contacts.edit;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.jalvatra.util.Log;

import my.cybelix.R;

/**
 * Reads the raw contacts named by the edit intent into an {@link EntitySet} off the main thread
 * and binds the activity's editors to it. The intent names a raw contact by its data URI
 * (content://com.android.contacts/raw_contacts/ID or a legacy People URI), an aggregate contact by
 * a Contacts or lookup URI, or by the long extra "EXTRA_CONTACT_ID".
 */
final class LoadContactTask extends AsyncTask<Intent, Void, EntitySet> {
    final ContactEditActivity activity;

    LoadContactTask(ContactEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected EntitySet doInBackground(Intent... params) {
        final Intent intent = params[0];
        final ContentResolver resolver = activity.getContentResolver();
        try {
            final Uri data = intent.getData();
            final String selection;
            final long id;
            if (data == null) {
                selection = RawContacts.CONTACT_ID + "=?";
                id = intent.getLongExtra("EXTRA_CONTACT_ID", -1);
            } else if (ContactsContract.AUTHORITY.equals(data.getAuthority())
                    && !data.getPathSegments().isEmpty()
                    && "raw_contacts".equals(data.getPathSegments().get(0))) {
                selection = RawContacts._ID + "=?";
                id = ContentUris.parseId(data);
            } else if ("contacts".equals(data.getAuthority())) {
                // a legacy People id is the raw contact id
                selection = RawContacts._ID + "=?";
                id = ContentUris.parseId(data);
            } else {
                selection = RawContacts.CONTACT_ID + "=?";
                id = ContentUris.parseId(ContactsContract.Contacts.lookupContact(resolver, data));
            }
            Log.v("LoadContactTask loading " + selection + " " + id);
            return EntitySet.fromQuery(resolver, selection + " AND " + RawContacts.DELETED + "=0",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Log.e("LoadContactTask cannot load contact: " + e, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(EntitySet result) {
        if (activity.isFinishing()) return;
        if (result == null || result.isEmpty()) {
            Toast.makeText(activity, R.string.contact_edit_load_failed, Toast.LENGTH_LONG).show();
            activity.finishWithResult(false, null);
            return;
        }
        // As for a new contact, every raw contact offers a phone and an email field.
        final AccountEditorBase accountType = activity.getAccountType();
        for (EntityDelta entity : result) {
            EntityDeltaUtils.ensureKindExists(entity, accountType, Phone.CONTENT_ITEM_TYPE);
            EntityDeltaUtils.ensureKindExists(entity, accountType, Email.CONTENT_ITEM_TYPE);
        }
        activity.entitySet = result;
        activity.refreshEditors();
    }
}
