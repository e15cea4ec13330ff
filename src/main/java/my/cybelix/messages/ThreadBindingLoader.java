/*
 * Background thread that loads the threads of one type, tags each with its contact and posts them
 * to the handler as message 0, with the type in arg1, for MessagesHandler to apply to the list.
 * setHandler must be called before start, because with no handler the result is dropped.
 */
package my.cybelix.messages;

import android.os.Handler;

import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.MessagesThread;

import java.util.Vector;

import my.cybelix.VippieApplication;

final class ThreadBindingLoader extends Thread {
    private Handler handler;
    private int position;

    public ThreadBindingLoader(int typePosition) {
        this.position = typePosition;
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        int currentPosition = this.position;
        Vector threads = VippieApplication
                .getMessagesManager()
                .getThreadMessages(currentPosition);

        if (threads != null) {
            for (Object o : threads) {
                MessagesThread thread = (MessagesThread) o;
                Contact contact = VippieApplication
                        .getContactsManager()
                        .findContactByUri(thread.getAddress(), true);
                thread.setTag(contact);
            }
        }

        // Read once into a local so the same handler builds and receives the message.
        Handler originalHandler = this.handler;
        if (originalHandler != null) {
            originalHandler.sendMessage(originalHandler.obtainMessage(
                    0,
                    currentPosition,
                    0,
                    threads
            ));
        }
    }
}
