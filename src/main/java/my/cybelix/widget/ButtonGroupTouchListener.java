/*
 * Maps touch actions on a group button to the group's handlers. Down gives feedback and up runs
 * release handling. Outside or cancel marks the button held, so a later release is skipped.
 */
package my.cybelix.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Delegate touch handling
 */
final class ButtonGroupTouchListener implements View.OnTouchListener {

    final ButtonGroupView group;

    ButtonGroupTouchListener(ButtonGroupView group) {
        this.group = group;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        GroupButton groupButton = (GroupButton) view;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ButtonGroupView.onButtonDown(groupButton);
                break;

            case MotionEvent.ACTION_UP:
                group.onButtonUp(groupButton);

                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:

                ButtonGroupView.onButtonCancel(groupButton);
                break;
        }

        // Returning false lets the button's own touch handling, such as click detection, still
        // run.
        return false;
    }

}
