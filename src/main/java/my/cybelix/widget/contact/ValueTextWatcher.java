/*
 * Keeps one data row's column in step with an EditText, writing the field's whole text after each
 * edit.
 */
package my.cybelix.widget.contact;

import android.text.Editable;
import android.text.TextWatcher;

import my.cybelix.contacts.edit.EntityDelta;

/**
 * Writes every change of a field's text into one column of its data row.
 */
final class ValueTextWatcher implements TextWatcher {
    private final EntityDelta.ValuesDelta values;
    private final String column;

    ValueTextWatcher(EntityDelta.ValuesDelta values, String column) {
        this.values = values;
        this.column = column;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The whole text is written each time, so the row holds the latest text; clearing the
        // field writes an empty string, not null.
        values.put(column, s.toString());
    }
}
