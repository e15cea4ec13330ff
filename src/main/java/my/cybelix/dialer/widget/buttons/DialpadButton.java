/*
 * Dialpad key that types its first value on press. If it has more than one value, a repeat handler
 * cycles the typed character through them every 600 ms while the key is down. Release or hold
 * cancels the cycling and leaves the current value in the text.
 */
package my.cybelix.dialer.widget.buttons;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;

public class DialpadButton extends TextEditButton {
	
	/**
	 * Static, so one pool set through setSoundPool is shared by every dialpad key.
	 */
	private static SoundPool soundPool;
	private Handler repeatHandler = new DialpadRepeatHandler(this);
	String[] values;
	int index;

	// gives the repeat handler access to the inherited feedback
	static void vibrateFromHandler() {
		vibrate();
	}

	public DialpadButton(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	public DialpadButton(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}
	
	final void scheduleRepeat() {
		// Message code 1 is the only one the repeat handler acts on; each firing schedules the
		// next one.
		repeatHandler.sendEmptyMessageDelayed(1, 600);
	}
	
	public final void setValues(String[] values) {
		this.values = values;
	}
	
	@Override
	public final void onPressFeedback() {
		super.onPressFeedback();
		index = 0;
		// values must be set and non-empty before the first press.
		this.appendText(values[index]);
		if(values.length > 1) scheduleRepeat();
	}

	@Override
	public final void onReleased() {
		super.onReleased();
		repeatHandler.removeMessages(1);
	}

	@Override
	public final void setHeld() {
		super.setHeld();
		// Cancelling here keeps whatever value is showing when the key becomes held.
		repeatHandler.removeMessages(1);
	}
	
	@Override
	public final boolean handleLongPress() {
		return super.handleLongPress();
	}
	
	@Override
	public final SoundPool getSoundPool() {
		return soundPool;
	}
	
	public static void setSoundPool(SoundPool sp) {
		soundPool = sp;
	}
	
    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }
	
}
