/*
 * Background thread that loads the threads of every visible type position and tags each thread
 * with a contact. It posts them all at once to the handler as message 1, a SparseArray keyed by
 * type position, which MessagesHandler adds type by type. For an address bound in the SIP contact
 * links the contact is looked up on the pair's from side first, then on its to side. Other
 * addresses are looked up directly.
 */
package my.cybelix.messages;

import android.os.Handler;
import android.util.SparseArray;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.UriPair;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.Vector;

import my.cybelix.VippieApplication;

final class ThreadEntriesLoader extends Thread {
    private Handler handler;

    ThreadEntriesLoader() {
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            // The 4 is only the initial capacity; more positions still fit.
            SparseArray results = new SparseArray(4);

            int[] positions = MsgThreadsActivity.getVisiblePositions();
            for (int position : positions) {
                Vector entries = loadThreadEntries(position);
                results.put(position, entries);
            }

            Handler originalHandler = this.handler;
            // With no handler set, the loaded results are dropped.
            if (originalHandler != null) {
                originalHandler.sendMessage(originalHandler.obtainMessage(
                        1,
                        results
                ));
            }
        } catch (Exception e) {
            // Any exception abandons the whole batch, so nothing is posted.
            Log.w("MsgThreadsActivity error while setting entries: " + e);
        }
    }

    private static Vector loadThreadEntries(int typePosition) {
        Vector threads = VippieApplication
                .getMessagesManager()
                .getThreadMessages(typePosition);

        if (threads != null) {
            for (Object o : threads) {
                MessagesThread thread = (MessagesThread) o;
                Uri address = thread.getAddress();
                UriPair parsedUri = VippieApplication
                        .getSipManager()
                        .getContactLinks()
                        .findPair(address);

                Contact contact;
                if (parsedUri != null) {
                    Log.v("MsgThreadsActivity thread binding: " + parsedUri);

                    contact = VippieApplication.getContactsManager().findContactByUri(parsedUri.getFrom(), true);
                    // fall back to the other side of the binding when no stored contact matches
                    if (contact == null || contact.getId() == -1L) {
                        contact = VippieApplication.getContactsManager().findContactByUri(
                                parsedUri.getTo(),
                                true
                        );
                    }
                    Log.v("MsgThreadsActivity thread contact: " + contact);
                } else {
                    contact = VippieApplication
                            .getContactsManager()
                            .findContactByUri(address, true);
                }
                thread.setTag(contact);
            }
        }
        // A null result from the store is passed on unchanged and stored under its position.
        return threads;
    }
}
