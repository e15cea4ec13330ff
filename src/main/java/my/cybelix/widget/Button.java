package my.cybelix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;

/**
 * Generic button implementation.
 * If button needs same code as in onTouchListener's onTouch(BUTTON_UP), setHeld() must be called
 * to prevent duplicated event.
 */
public class Button extends android.widget.Button implements GroupButton {

    private int soundId = -1;
    private boolean held; // gesture has been recognized in view's onKeyListener or onTouchListener
    /**
     * Shared by all buttons and cleared when any button detaches, so vibration stops until
     * setVibrator is called again.
     */
    private static Vibrator vibrator;

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Drawable[] drawables = getCompoundDrawables();

        // With no text, padding centers the icon: width 100 and icon 40 give padding 30. A left
        // drawable takes priority over a right one.
        if (drawables[0] != null && length() <= 0) {
            // center icon
            setPadding((w - drawables[0].getIntrinsicWidth()) / 2, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        } else if (drawables[2] != null && length() <= 0) {
            // center icon for right drawable
            setPadding(getPaddingLeft(), getPaddingTop(), (w - drawables[2].getIntrinsicWidth()) / 2, getPaddingBottom());
        }
    }

    /**
     * Set single sound ID as button "on press" sound
     *
     * @param soundId sound ID
     */
    public final void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    /**
     * Vibrate
     */
    public static void vibrate() {
        // Read once so a clear between the check and the call cannot cause a null dereference.
        Vibrator current = vibrator;
        if (current != null) {
            current.vibrate(30L);
        }
    }

    /** This is a button, return nothing */
    public SoundPool getSoundPool() {
        return null;
    }

    /**
     * Utility method to handle "on press" feedback
     */
    @Override
    public void onPressFeedback() {
        // A new press clears the flag, so this press's release is handled unless setHeld is
        // called.
        held = false;
        vibrate();

        SoundPool soundPool = getSoundPool();
        if (soundPool != null && soundId >= 0) {
            // Near-full volume on both channels, priority 1, no loop, normal rate.
            soundPool.play(soundId, 0.99F, 0.99F, 1, 0, 1.0f);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        setOnTouchListener(null);
        setOnClickListener(null);
        setOnLongClickListener(null);
        vibrator = null;
    }

    @Override
    public void onReleased() {
        // do nothing
    }

    @Override
    public void setHeld() {
        held = true;
    }

    /**
     * Detect duplicated gesture event
     *
     * @return  true if the gesture has already been handled
     */
    @Override
    public final boolean isHeld() {
        return held;
    }

    @Override
    public boolean handleLongPress() {
        // disable long press
        return false;
    }

    /**
     * @param vibrate   vibrator instance
     */
    public static void setVibrator(Vibrator vibrate) {
        vibrator = vibrate;
    }

}
