package my.cybelix.nab.sync;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Controls synchronization session id and msg id pairs. Each time a message is sent from the SyncML client to SyncML server,
 * it has to contain Session-ID and MsgID.
 *
 * <ol><li>Session ids are random and are not reused while this object lives.<li>MsgID starts with 1 and is incremented for
 * each new message within the session.</ol>
 */
@SuppressWarnings("WeakerAccess") public final class SyncSessionIds {
    /**
     * Identifier of current session
     */
    private int sessionId;
    /**
     * Identifier of confirmed session
     */
    private int confirmedSessionId;
    /**
     * Counts messages in active session.
     */
    private int msgCounter = 0;
    /**
     * Used session IDs
     */
    private Set usedSessionIds = new HashSet();

    /**
     * @return true if there is a synchronization session in progress
     */
    private synchronized boolean isActive() {
        // Zero means no session. startSession never produces zero.
        return sessionId != 0;
    }

    /**
     * Terminates active synchronization session
     */
    public final synchronized void reset() {
        // usedSessionIds and confirmedSessionId are kept, so old ids stay excluded after a reset.
        sessionId = 0;
        msgCounter = 0;
    }

    /**
     * Starts new synchronization session.
     *
     * @return Generated session id
     * @throws IllegalStateException Session in progress
     */
    public final synchronized int startSession() {
        if (isActive()) {
            throw new IllegalStateException("Session in progress");
        }

        int sessionId;
        boolean found;

        do {
            // nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, and adding 1 gives 1 to MAX_VALUE -
            // 1, so zero is never chosen.
            sessionId = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
            // Ids are never removed from the set, so it grows by one per session for the object's
            // lifetime.
            found = usedSessionIds.contains(sessionId);
        } while (found);

        this.sessionId = sessionId;
        usedSessionIds.add(sessionId);
        msgCounter = 0;

        return sessionId;
    }

    /**
     * Returns current session id (SyncHdr/SessionID element in current SyncML request).
     *
     * @return value of sessionId
     * @throws IllegalStateException If no session is in progress
     */
    public final synchronized int getSessionId() {
        if (!isActive()) {
            throw new IllegalStateException("No session in progress");
        }

        return sessionId;
    }

    /**
     * Returns incremented msg id (SyncHdr/MsgID element in current SyncML request).
     *
     * @return Incremented msgCounter
     * @throws IllegalStateException If no session is in progress
     */
    public final synchronized int nextMsgId() {
        if (!isActive()) {
            throw new IllegalStateException("No session in progress");
        }

        // The first call in a session returns 1, because startSession resets the counter to 0.
        return ++msgCounter;
    }

    /**
     * Marks current session as confirmed.
     */
    public final synchronized void confirm() {
        confirmedSessionId = sessionId;
    }

    /**
     * @return true if active session is confirmed
     */
    public final synchronized boolean isConfirmed() {
        // Also true when no session has started and nothing was confirmed, since both fields are
        // then 0.
        return sessionId == confirmedSessionId;
    }
}
