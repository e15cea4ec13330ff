/*
 * Keeps a target view enabled only while every watched text field holds non-blank text; a shared
 * watcher recomputes that state on each edit.
 */
package my.cybelix.messages;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class TextFieldsValidator {
    private final Set editTexts;
    private final TextWatcher watcher;
    private View targetView;

    public TextFieldsValidator(View targetView) {
        // A set, so watching the same field twice keeps one entry.
        this.editTexts = new CopyOnWriteArraySet();
        this.watcher = new ValidatorTextWatcher(this);
        this.targetView = targetView;
    }

    public final void watch(EditText editText) {
        editText.addTextChangedListener(this.watcher);
        this.editTexts.add(editText);
        // Recomputed at once so the target matches the field's current text before any edit
        // happens.
        this.updateEnabled();
    }

    public final void unwatch(EditText editText) {
        // A field that was never watched is ignored.
        if (this.editTexts.contains(editText)) {
            editText.removeTextChangedListener(this.watcher);
            this.editTexts.remove(editText);
            this.updateEnabled();
        }
    }

    // enables the target view only while no watched field is blank
    final void updateEnabled() {
        // With no fields watched the target stays enabled.
        boolean enabled = true;
        for (Object editTextObj : this.editTexts) {
            String value = ((EditText) editTextObj)
                    .getText()
                    .toString();

            // Whitespace-only text such as "  " counts as blank.
            if (value.trim().equals("")) {
                enabled = false;
                break;
            }
        }

        if (enabled) {
            this.targetView.setEnabled(true);
        } else {
            this.targetView.setEnabled(false);
        }
    }
}
