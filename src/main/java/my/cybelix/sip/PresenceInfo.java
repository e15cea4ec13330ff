/*
 * A PresenceStatus with no added state, created per URI by SipPresenceManager.
 */
package my.cybelix.sip;

import com.jalvatra.sip.PresenceStatus;

final class PresenceInfo extends PresenceStatus {
    private PresenceInfo() {
    }

    PresenceInfo(byte unused) {
        this();
    }
}
