package my.cybelix.contacts.edit;

import com.jalvatra.util.Log;

import my.cybelix.widget.contact.PhotoEditorView;

/**
 * Listens to one editor's photo. A tap asks for a photo source, tagged with the editor's raw
 * contact id so the picked photo comes back to that editor; a read-only account's photo stays
 * as it is.
 */
final class PhotoResultListener implements PhotoEditorView.EditorListener {
    final ContactEditActivity activity;
    private final long rawContactId;
    private final boolean readOnly;
    private final PhotoEditorView photoEditor;

    PhotoResultListener(ContactEditActivity activity, long rawContactId, boolean readOnly, PhotoEditorView photoEditor) {
        this.activity = activity;
        this.rawContactId = rawContactId;
        this.readOnly = readOnly;
        this.photoEditor = photoEditor;
    }

    @Override
    public final void onPhotoRequested() {
        Log.v("ContactEditActivity photo requested for " + rawContactId + ", has photo: " + photoEditor.hasSetPhoto());
        if (!readOnly) {
            activity.showPhotoSourceDialog(rawContactId);
        }
    }
}
