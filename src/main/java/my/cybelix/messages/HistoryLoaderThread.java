/*
 * Loads the conversation for one message type and address off the UI thread, writing the messages
 * and the matched contact straight into the activity's fields before notifying its handler.
 */
package my.cybelix.messages;

import com.jalvatra.util.Uri;

import my.cybelix.VippieApplication;

/**
 * Thread used for loading message entries.
 */
final class HistoryLoaderThread extends Thread {

    final MessagesActivity activity;
    final Uri uri;
    final int type;

    HistoryLoaderThread(MessagesActivity messagesActivity, int messageType, Uri messageUri)
    {
        activity = messagesActivity;
        type = messageType;
        uri = messageUri;
    }

    @Override
    public final void run()
    {
        activity.messages = activity.messageStore.getMessagesFor(type, uri);
        activity.markIncomingAsRead();
        activity.contact = VippieApplication.getContactsManager().findContactByUri(uri, true);
        // MessagesActivityHandler's case 0 reads those two fields, so they are set first.
        activity.handler.sendEmptyMessage(0);
        activity.finishLoading();
        activity.reloadIfPending();
    }

}
