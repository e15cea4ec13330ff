/*
 * Audio call content with an embedded dialpad. It supplies calling_dialpad_view as its layout id,
 * and right after super(context, attrs) it looks up the dialpad and the hide toggle. Detaching
 * clears only the dialpad reference, so getDialpad returns null afterwards while getHideButton
 * still works.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import my.cybelix.R;
import my.cybelix.widget.ToggleButton;

public class DialpadContent extends AudioContent {
    private Dialpad dialpad;
    private ToggleButton hideButton;

    public DialpadContent(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.dialpad = (Dialpad)findViewById(R.id.calling_dialpad);

        this.hideButton = (ToggleButton)findViewById(R.id.btn_hide_dialpad);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.calling_dialpad_view;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        this.dialpad = null;
    }

    public final Dialpad getDialpad() {
        return this.dialpad;
    }

    public final ToggleButton getHideButton() {
        return this.hideButton;
    }
}
