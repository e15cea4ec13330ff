package my.cybelix.messages;

import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.PresenceStatus;
import com.jalvatra.sip.SipUri;

/**
 * Presence listener of MessagesActivity: a presence change of the conversation's address
 * refreshes the presence shown for it.
 */
final class SipEventListener implements PresenceListener {
    final MessagesActivity activity;

    SipEventListener(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPresenceChanged(SipUri uri, PresenceStatus status) {
        if (uri != null && uri.equals(this.activity.address)) {
            this.activity.refreshPresence();
        }
    }
}
