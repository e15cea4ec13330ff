/*
 * Toggle that satisfies GroupButton with empty callbacks. It never reports held, so the group's
 * release path always reaches onReleased, which does nothing. Long presses are not consumed, and
 * toggling is left to the platform widget's own click handling.
 */
package my.cybelix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * General toggle button implementation
 */
public class ToggleButton extends android.widget.ToggleButton implements GroupButton {

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        setOnClickListener(null);
    }

    @Override
    public final void onPressFeedback() {
        // do nothing
    }

    @Override
    public final boolean isHeld() {
        return false;
    }

    /**
     * Because setHeld is ignored, a cancel does not stop the release path from running.
     */
    @Override
    public final void setHeld() {
        // do nothing
    }

    @Override
    public final boolean handleLongPress() {
        return false;
    }

    @Override
    public final void onReleased() {
        // do nothing
    }

}
