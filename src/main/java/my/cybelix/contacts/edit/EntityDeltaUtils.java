package my.cybelix.contacts.edit;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.BaseTypes;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents.Insert;

/**
 * Adds data rows to an {@link EntityDelta} as its account type allows.
 */
public final class EntityDeltaUtils {
    /** The TYPE column, data2, of every typed kind (phone, email, IM). */
    private static final String TYPE = Data.DATA2;

    private EntityDeltaUtils() {
    }

    /**
     * Adds an empty row of the given kind when the account edits that kind and the raw contact
     * has no visible row of it.
     */
    public static void ensureKindExists(EntityDelta state, AccountEditorBase accountType, String mimeType) {
        if (accountType.hasKind(mimeType) && state.getMimeEntriesCount(mimeType) == 0) {
            insertChild(state, accountType, mimeType);
        }
    }

    /**
     * Adds a new row of the given kind, with the account's default TYPE for it.
     */
    public static EntityDelta.ValuesDelta insertChild(EntityDelta state, AccountEditorBase accountType, String mimeType) {
        final ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, mimeType);
        final int type = accountType.getDefaultType(mimeType);
        if (type != AccountEditorBase.NO_TYPE) {
            values.put(TYPE, type);
        }
        return state.addEntry(EntityDelta.ValuesDelta.forInsert(values));
    }

    /**
     * Fills the new raw contact from the {@link Insert} extras of an insert intent: name, phone,
     * email and IM handle, each only when the account edits that kind.
     */
    public static void parseExtras(AccountEditorBase accountType, EntityDelta state, Bundle extras) {
        if (extras == null || extras.size() == 0) {
            return;
        }
        final String name = extras.getString(Insert.NAME);
        if (isGiven(name) && accountType.hasKind(StructuredName.CONTENT_ITEM_TYPE)) {
            insertChild(state, accountType, StructuredName.CONTENT_ITEM_TYPE).put(StructuredName.DISPLAY_NAME, name);
        }
        parseTyped(accountType, state, extras, Phone.CONTENT_ITEM_TYPE, Insert.PHONE, Insert.PHONE_TYPE, Phone.NUMBER);
        parseTyped(accountType, state, extras, Email.CONTENT_ITEM_TYPE, Insert.EMAIL, Insert.EMAIL_TYPE, Email.DATA);

        final String imHandle = extras.getString(Insert.IM_HANDLE);
        if (isGiven(imHandle) && accountType.hasKind(Im.CONTENT_ITEM_TYPE)) {
            final EntityDelta.ValuesDelta child = insertChild(state, accountType, Im.CONTENT_ITEM_TYPE);
            child.put(Im.DATA, imHandle);
            // The protocol is either one of the Im.PROTOCOL_* codes or the name of a custom one.
            final Object protocol = extras.get(Insert.IM_PROTOCOL);
            if (protocol instanceof Integer) {
                child.put(Im.PROTOCOL, (Integer) protocol);
            } else if (protocol != null) {
                child.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
                child.put(Im.CUSTOM_PROTOCOL, protocol.toString());
            }
        }
    }

    /**
     * A value with an optional type extra, which is either a TYPE code or a custom label.
     */
    private static void parseTyped(AccountEditorBase accountType, EntityDelta state, Bundle extras,
                                   String mimeType, String valueExtra, String typeExtra, String column) {
        final String value = extras.getString(valueExtra);
        if (!isGiven(value) || !accountType.hasKind(mimeType)) {
            return;
        }
        final EntityDelta.ValuesDelta child = insertChild(state, accountType, mimeType);
        child.put(column, value);
        final Object type = extras.get(typeExtra);
        if (type instanceof Integer) {
            child.put(TYPE, (Integer) type);
        } else if (type != null) {
            child.put(TYPE, BaseTypes.TYPE_CUSTOM);
            child.put(Phone.LABEL, type.toString());
        }
    }

    private static boolean isGiven(String value) {
        return value != null && value.trim().length() > 0;
    }
}
