/*
 * Applies UI updates on the handler's looper thread for the code in msg.what: 0 reloads contact,
 * messages, header, presence and the empty view; 1 refreshes one TextMessage; 2 only redraws the
 * list; 4 shows a long toast with a String. Other codes are ignored.
 */
package my.cybelix.messages;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatra.messages.TextMessage;

final class MessagesActivityHandler extends Handler {

    final MessagesActivity activity;

    MessagesActivityHandler(MessagesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                activity.messageAdapter.setContact(activity.contact);
                activity.messageAdapter.setMessages(activity.messages);
                activity.updateHeader();
                activity.refreshPresence();

                // A null or empty list shows the empty view instead.
                if (activity.messages != null && activity.messages.size() > 0)
                {
                    activity.hideEmptyView();
                }
                else
                {
                    activity.showEmptyView();
                }
                activity.messageAdapter.notifyDataSetChanged();

                break;
            case 1:
                TextMessage data = (TextMessage) msg.obj;
                // msg.obj must be a TextMessage or null; null leaves the list untouched.
                if (data != null)
                {
                    activity.messageAdapter.updateMessage(data);
                    activity.messageAdapter.notifyDataSetChanged();
                }

                break;
            case 2:
                activity.messageAdapter.notifyDataSetChanged();

                break;
            case 4:
                String text = (String) msg.obj;
                // Case 4 needs a String in msg.obj; null shows nothing.
                if (text != null)
                {
                    Toast t = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                    t.show();
                }

                break;

        }
    }

}
