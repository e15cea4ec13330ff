package my.cybelix.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Contact input edit text. Extends <code>AutoCompleteTextView</code> and overrides
 * {@link #replaceText replaceText} so that it only clears the composing text.
 */
public class ContactInputEditText extends AutoCompleteTextView {
	
	private SelectionObserver observer;
	
    public ContactInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContactInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		SelectionObserver o = observer;
	}

	/**
     * Sets the selection observer for this edit box.
     * @param o Observer
     */
    public final void setObserver(SelectionObserver o) {
    	this.observer = o;
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Choosing a suggestion never writes its text into the field. Only the composing span is
        // dropped, so the typed text stays as entered.
        clearComposingText();
    }

}
