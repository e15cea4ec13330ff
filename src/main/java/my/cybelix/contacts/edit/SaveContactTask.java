package my.cybelix.contacts.edit;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.jalvatra.util.Log;

import java.util.ArrayList;

import my.cybelix.R;

/**
 * Writes the changes of an {@link EntitySet} to the contacts provider in one batch off the main
 * thread, then finishes the activity with the lookup URI of the saved contact, or null on failure.
 */
final class SaveContactTask extends AsyncTask<EntitySet, Void, Uri> {
    final ContactEditActivity activity;

    SaveContactTask(ContactEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Uri doInBackground(EntitySet... params) {
        final EntitySet set = params[0];
        final ContentResolver resolver = activity.getContentResolver();
        try {
            final ArrayList<ContentProviderOperation> diff = set.buildDiff();
            Log.v("SaveContactTask applying " + diff.size() + " operations");
            if (diff.isEmpty() && set.get(0).getValues().isInsert()) {
                // a new contact without data saves nothing
                return null;
            }
            final ContentProviderResult[] results = diff.isEmpty() ? new ContentProviderResult[0]
                    : resolver.applyBatch(ContactsContract.AUTHORITY, diff);

            // The saved contact is the one of the first raw contact: an existing one by its id,
            // a new one by the URI of its insert, which is the first operation.
            final EntityDelta first = set.get(0);
            final Uri rawContactUri;
            if (first.getValues().isInsert()) {
                rawContactUri = results[0].uri;
            } else {
                rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, first.getRawContactId());
            }
            return RawContacts.getContactLookupUri(resolver, rawContactUri);
        } catch (Exception e) {
            Log.e("SaveContactTask cannot save contact: " + e, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri result) {
        Toast.makeText(activity, result != null ? R.string.contact_saved_toast : R.string.contact_save_failed,
                Toast.LENGTH_SHORT).show();
        activity.finishWithResult(result != null, result);
    }
}
