package my.cybelix.contacts.edit;

import java.util.HashMap;

/**
 * What the editor may change in the raw contacts of one account type: the data kinds (by
 * mimetype) it edits, the TYPE a new row of each kind gets, and whether the account is read-only.
 */
public abstract class AccountEditorBase {
    /** Value of {@link #getDefaultType} for a kind without a TYPE column. */
    public static final int NO_TYPE = -1;

    public String accountType;
    public String resPackageName;
    /** A read-only account's photo cannot be changed in the editor. */
    public boolean readOnly;

    /** Edited kinds by mimetype, each mapped to the TYPE of a new row or {@link #NO_TYPE}. */
    private final HashMap<String, Integer> kinds = new HashMap<String, Integer>();

    protected final void addKind(String mimeType, int defaultType) {
        this.kinds.put(mimeType, defaultType);
    }

    public final boolean hasKind(String mimeType) {
        return this.kinds.containsKey(mimeType);
    }

    public final int getDefaultType(String mimeType) {
        final Integer type = this.kinds.get(mimeType);
        return type != null ? type : NO_TYPE;
    }
}
