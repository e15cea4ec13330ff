/*
 * Singleton front for two message stores: type 0 goes to dbStore and type 1 to xmppStore, while
 * any other type is ignored or answered with null. Changes made through it are announced to the
 * registered listeners, either as a changed type or as a changed message. A message stored as
 * pending is kept by confirmation id until confirmSent marks it sent or failed and writes it back
 * through updateMessage.
 */
package my.cybelix.messages;

import com.jalvatra.messages.TextMessage;
import com.jalvatra.messages.MessageEventListener;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import my.cybelix.VippieApplication;

public class MessagesRepository implements MessageStore {
    private static MessagesRepository instance;
    /**
     * Set through createDbStore, which runs inside this constructor, so an override runs before
     * its own subclass fields are initialised.
     */
    protected MessagesStore dbStore;
    private XmppMessagesStore xmppStore;
    /**
     * Keyed by confirmation id and read or written only while this object's lock is held.
     */
    private final HashMap pendingMessages;
    /**
     * The copy-on-write set lets listeners be added or removed during a notification without
     * disturbing the loop.
     */
    private Set listeners;

    protected MessagesRepository() {
        this.pendingMessages = new HashMap();
        this.dbStore = createDbStore();
        this.xmppStore = new XmppMessagesStore();
        this.listeners = new CopyOnWriteArraySet();
    }

    protected MessagesStore createDbStore() {
        return new MessagesStore();
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still yield one instance,
     * always a DefaultMessagesRepository.
     */
    public static MessageStore getInstance() {
        synchronized (MessagesRepository.class) {
            if (instance == null) {
                VippieApplication.getAppContext();

                MessagesRepository messagesRepository;
                messagesRepository = new DefaultMessagesRepository();

                instance = messagesRepository;
            }
        }
        return instance;
    }

    @Override
    public final void addListener(MessageEventListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public final void removeListener(MessageEventListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public final synchronized TextMessage storeMessage(TextMessage message, boolean pending) {
        DbMessageRepository messagesRepository;

        switch (message.getType()) {
            case 0:
                messagesRepository = this.dbStore;
                break;
            case 1:
                messagesRepository = this.xmppStore;
                break;
            default:
                messagesRepository = null;
                break;
        }

        if (messagesRepository == null) {
            return null;
        }

        // The copy returned by insert replaces the argument, so callers must use the returned
        // message.
        message = messagesRepository.insert(message);
        // a negative id means the message was not stored
        if (message.getId() >= 0) {
            if (pending) {
                this.addPending(message);
            }
            // Listeners are called synchronously on the caller's thread while this lock is held,
            // since every method that notifies is synchronized.
            this.notifyTypeChanged(message.getType());
        }
        return message;
    }

    @Override
    public final synchronized void updateMessage(TextMessage message) {
        // Types other than 0 and 1 are neither stored nor announced.
        switch (message.getType()) {
            case 0: {
                this.dbStore.update(message);
                this.notifyMessageChanged(message);
                break;
            }
            case 1: {
                this.xmppStore.update(message);
                this.notifyMessageChanged(message);
                break;
            }
        }
    }

    @Override
    public final synchronized TextMessage findMessage(long id) {
        // Looks only in the type-0 store.
        return this.dbStore.findById(id);
    }

    @Override
    public final synchronized Vector getMessagesFor(int type, Uri contact) {
        switch (type) {
            case 0:
                return this.dbStore.findByAddress(contact);
            case 1:
                return this.xmppStore.findByAddress(contact);
        }
        return null;
    }

    @Override
    public final synchronized void refresh() {
        // Recreating the table and then notifying type 0 lets listeners reload that list.
        this.dbStore.recreateTable();
        this.notifyTypeChanged(0);
    }

    @Override
    public final synchronized void deleteMessage(int type, long messageId) {
        switch (type) {
            case 0:
                this.dbStore.deleteById(messageId);
                this.notifyTypeChanged(0);
                break;
            case 1:
                this.xmppStore.deleteById(messageId);
                this.notifyTypeChanged(1);
                break;
        }
    }

    @Override
    public final synchronized void removeMessages(int type, Uri contact) {
        switch (type) {
            case 0:
                this.dbStore.deleteByAddress(contact);
                this.notifyTypeChanged(0);
                break;
            case 1:
                this.xmppStore.deleteByAddress(contact);
                this.notifyTypeChanged(1);
                break;
        }
    }

    @Override
    public final synchronized Vector getThreadMessages(int type) {
        switch (type) {
            case 0:
                return this.dbStore.getThreads();
            case 1:
                return this.xmppStore.getThreads();
        }
        return null;
    }

    private void notifyTypeChanged(int type) {
        for (Object aListener : this.listeners) {
            ((MessageEventListener) aListener).onStatusChanged(type);
        }
    }

    private void notifyMessageChanged(TextMessage message) {
        for (Object aListener : this.listeners) {
            ((MessageEventListener) aListener).onMessageChanged(message);
        }
    }

    private synchronized void addPending(TextMessage message) {
        // A second pending message with the same confirmation id replaces the first.
        this.pendingMessages.put(
                message.getConfirmationId(),
                message
        );
    }

    @Override
    public final synchronized boolean isPending(TextMessage message) {
        return this.pendingMessages.containsKey(message.getConfirmationId());
    }

    @Override
    public final void confirmSent(String confirmationId, boolean successful) {
        Log.v(String.format(
                "MessagesRepository confirming message send id:%s sent:%b",
                confirmationId,
                successful
        ));

        TextMessage message;
        // Only the map removal is locked, and updateMessage takes the lock again by itself. An id
        // confirmed twice is found only the first time.
        synchronized (this) {
            message = (TextMessage) this.pendingMessages.remove(confirmationId);
        }
        if (message == null) {
            Log.w("No message for confirmationId: " + confirmationId);
            return;
        }

        // The outcome is stored and announced to listeners through the normal update path.
        message.setSent(successful);
        this.updateMessage(message);
    }
}
