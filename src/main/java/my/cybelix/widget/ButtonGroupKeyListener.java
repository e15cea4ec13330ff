/*
 * Routes D-pad center key events on a group button to its ButtonGroupView. Key down gives press
 * feedback and key up goes to the group's release handling; other keys and actions are ignored.
 */
package my.cybelix.widget;

import android.view.KeyEvent;
import android.view.View;

final class ButtonGroupKeyListener implements View.OnKeyListener {

    final ButtonGroupView group;
    
    ButtonGroupKeyListener(ButtonGroupView group) {
        this.group = group;
    }
    
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The cast requires every view using this listener to implement GroupButton.
                GroupButton groupButton = (GroupButton) view;
                // keyboard has no action_move
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        ButtonGroupView.onButtonDown(groupButton);
                        break;

                    case KeyEvent.ACTION_UP:
                        group.onButtonUp(groupButton);
                        break;

                }
                break;
        }
        // Returning false leaves the key event unconsumed, so the view's default handling still
        // runs.
        return false;
    }

}
