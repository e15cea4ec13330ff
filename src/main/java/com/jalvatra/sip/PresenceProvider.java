package com.jalvatra.sip;

/**
 * An IPresenceManager that keeps the presence data itself (the manager hands it out through
 * getPresenceManager()).
 */
public interface PresenceProvider extends IPresenceManager {
}
