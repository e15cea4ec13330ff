package my.cybelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base view as a group of buttons. Provides the event handling for its buttons.
 */
public abstract class ButtonGroupView extends LinearLayout {

    private View.OnTouchListener touchListener = new ButtonGroupTouchListener(this);
    private View.OnKeyListener keyListener = new ButtonGroupKeyListener(this);
    private View.OnLongClickListener longClickListener = new ButtonGroupLongClickListener(this);

    /**
     * Registered buttons in getButtonIds order; null before registration or after release.
     */
    private GroupButton[] buttons;

    /**
     * initButtons runs during construction, before subclass fields are set, so ControlBar sees a
     * null config here.
     */
    public ButtonGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initButtons();
    }

    /**
     * Inflate layout and initialize buttons
     */
    public void initButtons() {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // Old children are removed so reinflating does not duplicate them.
            removeAllViewsInLayout();
            LayoutInflater.from(getContext()).inflate(layoutId, this);

            // Clears listeners on the previous buttons before the new ones are registered.
            releaseListeners();

            // link gesture listeners
            int[] buttonIds = getButtonIds();
            if (buttonIds != null) {
                buttons = new GroupButton[buttonIds.length];
                for (int i = 0; i < buttonIds.length; i++) {
                    View button = findViewById(buttonIds[i]);
                    // Each id must resolve to a GroupButton view: a missing id fails with
                    // NullPointerException, another view type with ClassCastException.
                    buttons[i] = (GroupButton) button;
                    button.setOnTouchListener(touchListener);
                    button.setOnKeyListener(keyListener);
                    button.setOnLongClickListener(longClickListener);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseListeners();
    }

    /**
     * Unregister button listeners
     */
    private void releaseListeners() {
        if (buttons != null) {
            for (GroupButton button : buttons) {
                View view = (View) button;
                view.setOnTouchListener(null);
                view.setOnLongClickListener(null);
            }
            buttons = null;
        }
    }

    /**
     * Every button has been recognized as pressed. Required if bar doesn't handle TOUCH_UP.
     */
    public final void setAllHeld() {
        // getButtonIds must not return null here.
        int[] buttonIds = getButtonIds();
        for (int i = 0; i < buttonIds.length; i++) {
            GroupButton button = (GroupButton) findViewById(buttonIds[i]);
            button.setHeld();
        }
    }

    /**
     * Handles a button press by giving the press feedback.
     *
     * @param button touched button
     */
    protected static void onButtonDown(GroupButton button) {
        button.onPressFeedback();
    }

    /**
     * Override to provide your own button on released handling, e.g. updating button states on release.
     *
     * @param button touched button
     */
    protected void onButtonUp(GroupButton button) {
        // Release is handled only if no cancel or setHeld marked the button since the press.
        if (!button.isHeld()) {
            button.onReleased();
        }
    }

    /**
     * Handles a canceled press.
     *
     * @param button canceled button
     */
    protected static void onButtonCancel(GroupButton button) {
        // Mark button as handled so the following release is ignored
        button.setHeld();
    }

    /**
     * Override to extend default button long pressed handling
     *
     * @param button long pressed button
     */
    protected boolean onButtonLongClick(GroupButton button) {
        // Returns whether the long click is consumed.
        return button.handleLongPress();
    }

    /**
     * Convenient method to find button view from its ID
     *
     * @param buttonId  button id
     */
    protected final GroupButton getButton(int buttonId) {
        return (GroupButton) findViewById(buttonId);
    }

    /**
     * Get group view layout ID
     *
     * @return resource ID
     */
    protected abstract int getLayoutId();

    /**
     * Get array of button IDs to be registered
     *
     * @return button IDs
     */
    protected abstract int[] getButtonIds();

}
