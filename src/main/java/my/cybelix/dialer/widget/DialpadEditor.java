/*
 * Pairs a dialpad with the text view that shows its input, and reads and replaces that text as
 * plain strings.
 */
package my.cybelix.dialer.widget;

import android.widget.TextView;

class DialpadEditor {

	final Dialpad dialpad;
	private TextView textView;
	
	public DialpadEditor(Dialpad dialpad, TextView textView) {
		this.dialpad = dialpad;
		this.textView = textView;
	}
	
	public final TextView getTextView() {
		return this.textView;
	}
	
	public final void setText(String text) {
		this.textView.setText(text);
	}
	
	public final String getText() {
		return this.textView.getText().toString();
	}
	
	
}
