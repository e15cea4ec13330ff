/*
 * Fills the application's account type with its edited kinds on demand. Once a request reaches
 * LEVEL_MIMETYPES, ensureInflated adds the name, photo, phone, email and IM kinds, and at
 * LEVEL_CONSTRAINTS phone, email and IM also get a default TYPE. Both methods lock the instance
 * and compare against the recorded level, so a request at or below that level returns at once.
 */
package my.cybelix.contacts.edit;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.jalvatra.util.Log;

/**
 * The application's own account type. Its kinds are filled in on demand, up to the requested
 * level: {@link #LEVEL_MIMETYPES} adds the edited mimetypes, {@link #LEVEL_CONSTRAINTS} also the
 * TYPE each new row gets.
 */
public class AccountType extends AccountEditorBase {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_SUMMARY = 1;
    public static final int LEVEL_MIMETYPES = 2;
    public static final int LEVEL_CONSTRAINTS = 3;

    private int inflatedLevel = LEVEL_NONE;

    public AccountType(String resPackageName, String accountType) {
        this.resPackageName = resPackageName;
        this.accountType = accountType;
        this.readOnly = false;
    }

    public final synchronized boolean isInflated(int level) {
        return this.inflatedLevel >= level;
    }

    public final synchronized void ensureInflated(Context context, int level) {
        if (isInflated(level)) return;
        Log.v("AccountType inflating " + this.accountType + " from " + context.getPackageName() + " to level " + level);
        if (level >= LEVEL_MIMETYPES) {
            final boolean constraints = level >= LEVEL_CONSTRAINTS;
            addKind(StructuredName.CONTENT_ITEM_TYPE, NO_TYPE);
            addKind(Photo.CONTENT_ITEM_TYPE, NO_TYPE);
            // Going from level 2 to level 3 adds every kind again, and the map's put replaces each
            // entry, so phone then gets TYPE_MOBILE instead of NO_TYPE.
            addKind(Phone.CONTENT_ITEM_TYPE, constraints ? Phone.TYPE_MOBILE : NO_TYPE);
            addKind(Email.CONTENT_ITEM_TYPE, constraints ? Email.TYPE_HOME : NO_TYPE);
            addKind(Im.CONTENT_ITEM_TYPE, constraints ? Im.TYPE_OTHER : NO_TYPE);
        }
        // The recorded level only rises, since a lower request returned above; a LEVEL_SUMMARY
        // request adds no kinds but is still recorded.
        this.inflatedLevel = level;
    }
}
