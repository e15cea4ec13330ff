/*
 * Button whose overrides only forward to the base button and add no behaviour. Because they are
 * final, subclasses cannot change press, release, hold or long-press handling.
 */
package my.cybelix.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

import my.cybelix.widget.Button;

public class BottomBarButton extends Button {

	public BottomBarButton(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	public BottomBarButton(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}
	
	@Override
	public final void onPressFeedback() {
		super.onPressFeedback();
	}
	
	@Override
	public final void onReleased() {
		super.onReleased();
	}
	
	@Override
	public final void setHeld() {
		super.setHeld();
	}
	
	@Override
	public final boolean handleLongPress() {
		return super.handleLongPress();
	}
	
}
