package com.jalvatra.sip;

/**
 * What a listener sees of the manager when it opens: the registration state and a way to start
 * registration with the account given last.
 */
public interface SipConnection {

	/**
	 * Starts registration; failures are reported to the listeners, not thrown.
	 */
	interface Registration {
		void register();
	}

	boolean isRegistered();

	Registration getRegistration();
}
