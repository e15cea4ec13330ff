package com.jalvatra.sip;

/**
 * Screens showing presence subscriptions register as this with the SIP manager while they are
 * open; see ISipManager.addSubscriptionListener.
 */
public interface SubscriptionListener {
}
