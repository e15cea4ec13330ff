/*
 * Button that edits a bound text view by appending, deleting the last character or clearing.
 * setTextView must be called before any of these edits. Detaching from the window drops the
 * binding.
 */
package my.cybelix.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import my.cybelix.widget.Button;

public class TextEditButton extends Button {

	private TextView textView;
	
	public TextEditButton(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	public TextEditButton(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}
	
	public final void setTextView(TextView textView) {
		this.textView = textView;
	}
	
	public final void appendText(String text) {
		this.textView.append(text);
	}
	
	public final void deleteLastChar() {
		String text = this.textView.getText().toString();
		// Empty text is left unchanged.
		if(text.length() == 0) return;
		final String substr = text.substring(0, text.length()-1);
		// Single-character text, such as "5", becomes empty and is cleared with null.
		if(substr.length() <= 0) {
			this.textView.setText(null);
			return;
		}
		this.textView.setText(substr);
	}
	
	public final void clearText() {
		this.textView.setText(null);
	}
	
	
    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// After detaching, any edit needs setTextView to be called again first.
    	this.textView = null;
    }
	
	
}
