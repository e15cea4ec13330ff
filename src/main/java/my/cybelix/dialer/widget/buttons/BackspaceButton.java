/*
 * Dialpad key that deletes the last character of its bound text on release and clears the whole
 * text on long press. Feedback and hold handling are passed to the base button unchanged.
 */
package my.cybelix.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

public class BackspaceButton extends TextEditButton {

	public BackspaceButton(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	public BackspaceButton(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}
	
	@Override
	public final void onPressFeedback() {
		super.onPressFeedback();
	}
	
	@Override
	public final void onReleased() {
		super.onReleased();
		this.deleteLastChar();
	}
	
	@Override
	public final void setHeld() {
		super.setHeld();
	}
	
	@Override
	public final boolean handleLongPress() {
		super.handleLongPress();
		this.clearText();
		// Returning true reports the long press as handled.
		return true;
	}
	

}
