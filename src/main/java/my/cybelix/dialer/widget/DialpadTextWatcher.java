/*
 * Drives the dialpad input field, registering itself in the constructor as its click, text-change,
 * back-key and editor-action listener. The cursor stays hidden until the field is tapped, and it
 * is hidden again on release or on the IME "done" action. Whitespace is stripped from every
 * change. When the field is empty, either a placeholder view is shown or, if there is none, hint
 * text is shown.
 */
package my.cybelix.dialer.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import my.cybelix.R;

final class DialpadTextWatcher extends DialpadEditor implements TextWatcher, View.OnClickListener, PreviewReleasable, TextView.OnEditorActionListener {
	
	private ControlledEditText editText;
	private View placeholderView;
	final Dialpad dialpadRef;
	
	
	public DialpadTextWatcher(Dialpad d, ControlledEditText et, View phView) {
		super(d, et);
		this.dialpadRef = d;
		this.editText = et;
		// The cursor starts hidden and appears only after the first tap in onClick.
		this.editText.setCursorVisible(false);
		this.editText.setOnClickListener(this);
		this.editText.addTextChangedListener(this);
		this.editText.setBackKeyListener(this);
		this.editText.setOnEditorActionListener(this);
		
		this.placeholderView = phView;
	}
	
	@Override
	public final void onClick(View v) {
		editText.setCursorVisible(true);
		updateHint(false);
	}

	/**
	 * A placeholder view takes precedence and the hint is then never touched; INVISIBLE keeps the
	 * placeholder's layout space while it is hidden.
	 */
	private void updateHint(boolean visible) {
		
		if(placeholderView != null) {
			placeholderView.setVisibility(visible ? View.VISIBLE:View.INVISIBLE);
			return;
		}
		
		if(visible) {
			editText.setHint(R.string.dialpad_input_hint);
		}
		else {
			editText.setHint(null);
		}
		
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
		String txt = editText.getText().toString();
		// For example, "12 34" becomes "1234". setText fires this method again, but that pass
		// finds no whitespace, so the recursion ends after one round.
		String trimmed = txt.replaceAll("\\s", "");
		
		if(!trimmed.equals(txt)) {
			editText.setText(trimmed);
			// Replacing the text resets the selection, so the cursor is moved to the end.
			editText.setSelection(editText.getText().length());
		}
		
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		
		if(isEmpty()) {
			editText.setCursorVisible(false);
			updateHint(true);
		}
		else {
			updateHint(false);
		}
		
	}
	
	
	@Override
	public final void release() {
		editText.setCursorVisible(false);
		if(isEmpty()) {
			updateHint(true);
		}
	}
	
	private boolean isEmpty() {
		return editText.getText().length() == 0;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			editText.setCursorVisible(false);
			if(isEmpty()) {
				updateHint(true);
			}
		}
		// Returning false leaves the action unconsumed, so the default handling for it still runs.
		return false;
	}
	
	
}
