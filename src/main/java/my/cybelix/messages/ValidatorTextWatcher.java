/*
 * Forwards each text change to the owning validator, which re-checks all watched fields and sets
 * the target view's enabled state; the before and after callbacks do nothing.
 */
package my.cybelix.messages;

import android.text.Editable;
import android.text.TextWatcher;

final class ValidatorTextWatcher implements TextWatcher {
    final TextFieldsValidator owner;

    ValidatorTextWatcher(TextFieldsValidator owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.owner.updateEnabled();
    }
}
