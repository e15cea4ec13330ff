/*
 * Binds a LinearLayout editor to one raw contact's EntityDelta: onFinishInflate finds the child
 * views by id, then setState fills them from the delta. Name, phone and email fields each get a
 * ValueTextWatcher that writes typed text into their data row's column, while the photo goes
 * through PhotoEditorView and the ringtone label opens the picker through RingtoneClickListener.
 * setState must come after inflation, since it uses the views found there; calling it again
 * rebuilds the phone and email rows from the new state.
 */
package my.cybelix.widget.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.provider.BaseColumns;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import my.cybelix.R;
import my.cybelix.contacts.edit.AccountEditorBase;
import my.cybelix.contacts.edit.EntityDelta;
import my.cybelix.contacts.edit.EntityDeltaUtils;
import my.cybelix.contacts.edit.RingtoneHandler;
import my.cybelix.contacts.edit.ViewIdGenerator;

/**
 * Editor of one raw contact: photo, name, phone numbers, email addresses and ringtone. Every
 * change is written straight into the raw contact's {@link EntityDelta}.
 */
public class BaseContactEditorView extends LinearLayout {

    /**
     * Found in onFinishInflate and null before it.
     */
    private PhotoEditorView photoEditor;
    private EditText nameField;
    private LinearLayout phonesContainer;
    private LinearLayout emailsContainer;
    private TextView ringtoneLabel;

    /**
     * Null until setState.
     */
    private EntityDelta state;

    public BaseContactEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must be in the inflated layout with this view type, or setState fails later.
        photoEditor = (PhotoEditorView) findViewById(R.id.edit_photo);
        nameField = (EditText) findViewById(R.id.edit_name);
        phonesContainer = (LinearLayout) findViewById(R.id.edit_phones);
        emailsContainer = (LinearLayout) findViewById(R.id.edit_emails);
        ringtoneLabel = (TextView) findViewById(R.id.edit_ringtone);
    }

    public final PhotoEditorView getPhotoEditor() {
        return photoEditor;
    }

    /**
     * Raw contact _ID of the bound state (negative for a raw contact not inserted yet), or -1
     * before setState.
     */
    public final long getRawContactId() {
        return state != null ? state.getRawContactId() : -1;
    }

    public final void setPhotoBitmap(Bitmap photo) {
        photoEditor.setPhotoBitmap(photo);
    }

    /**
     * Binds the fields to the raw contact. Field ids come from viewIdGenerator, so rebuilding the
     * editor after a restart gives them the same ids. A read-only account's fields are disabled.
     */
    public final void setState(EntityDelta state, AccountEditorBase accountType, ViewIdGenerator viewIdGenerator) {
        this.state = state;
        // Read after state is assigned, so the ids below use the newly bound raw contact.
        final long rawContactId = getRawContactId();
        final boolean enabled = !accountType.readOnly;

        photoEditor.setState(state);

        // Runs before the name rows are read, so a row it adds is found by firstVisible.
        EntityDeltaUtils.ensureKindExists(state, accountType, StructuredName.CONTENT_ITEM_TYPE);
        final EntityDelta.ValuesDelta name = firstVisible(state.getMimeEntries(StructuredName.CONTENT_ITEM_TYPE));
        if (name != null) {
            bindField(nameField, name, StructuredName.DISPLAY_NAME, rawContactId, viewIdGenerator);
        }
        // With no visible name row there is nothing to write the name into, so the field is
        // disabled even for a writable account.
        nameField.setEnabled(enabled && name != null);

        // Phones and emails take the same path and differ only in kind, column, input type and
        // hint.
        bindRows(phonesContainer, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
                InputType.TYPE_CLASS_PHONE, R.string.contact_edit_phone_hint, enabled, viewIdGenerator);
        bindRows(emailsContainer, Email.CONTENT_ITEM_TYPE, Email.DATA,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                R.string.contact_edit_email_hint, enabled, viewIdGenerator);

        // The ringtone is a column of the raw contact's own values, not of a data row.
        final EntityDelta.ValuesDelta values = state.getValues();
        ringtoneLabel.setText(RingtoneHandler.getRingtoneTitle(getContext(), values.getAsString(RawContacts.CUSTOM_RINGTONE)));
        ringtoneLabel.setOnClickListener(new RingtoneClickListener(values, ringtoneLabel));
        ringtoneLabel.setEnabled(enabled);
    }

    /**
     * One field per visible row of the kind.
     */
    private void bindRows(LinearLayout container, String mimeType, String column, int inputType, int hint,
                          boolean enabled, ViewIdGenerator viewIdGenerator) {
        // Earlier fields are removed first, so binding again does not duplicate rows.
        container.removeAllViews();
        final ArrayList<EntityDelta.ValuesDelta> rows = state.getMimeEntries(mimeType);
        // A kind with no rows leaves the container empty.
        if (rows == null) {
            return;
        }
        for (EntityDelta.ValuesDelta row : rows) {
            // Rows that are not visible get no field.
            if (!row.isVisible()) continue;
            final EditText field = new EditText(getContext());
            field.setInputType(inputType);
            field.setHint(hint);
            field.setEnabled(enabled);
            container.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            bindField(field, row, column, getRawContactId(), viewIdGenerator);
        }
    }

    private static void bindField(EditText field, EntityDelta.ValuesDelta row, String column, long rawContactId,
                                  ViewIdGenerator viewIdGenerator) {
        // A row with no _ID yet uses 0 as the data id when its field id is made.
        final Long dataId = row.getAsLong(BaseColumns._ID);
        field.setId(viewIdGenerator.getId(rawContactId, row.getMimetype(), dataId != null ? dataId : 0, 0));
        field.setText(row.getAsString(column));
        // added after the text is set, so binding records no change
        field.addTextChangedListener(new ValueTextWatcher(row, column));
    }

    /**
     * First visible row, or null when rows are null, empty or all not visible.
     */
    private static EntityDelta.ValuesDelta firstVisible(ArrayList<EntityDelta.ValuesDelta> rows) {
        if (rows != null) {
            for (EntityDelta.ValuesDelta row : rows) {
                if (row.isVisible()) return row;
            }
        }
        return null;
    }
}
