package my.cybelix.messages;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Moves focus from the contact picker to the message input when an editor action is performed on the picker.
 */
final class EditorActionHandler implements TextView.OnEditorActionListener {

    final MessagesActivity activity;

    private EditorActionHandler(MessagesActivity activity)
    {
        this.activity = activity;
    }

    EditorActionHandler(MessagesActivity activity, byte ignored)
    {
        this(activity);
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        boolean result = false;
        if (view == activity.contactPicker.getRecipientField())
        {
            if (!activity.messageInput.requestFocusFromTouch())
                activity.messageInput.requestFocus();
            result = true;
        }
        return result;
    }

}
