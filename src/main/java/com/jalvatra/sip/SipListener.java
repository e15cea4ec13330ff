package com.jalvatra.sip;

/**
 * Events of the SIP manager. Every method has an empty default, so a listener implements only the
 * events it follows.
 */
public interface SipListener {

	/** The manager was opened; registration may start now. */
	default void onOpen(SipConnection connection) {
	}

	/** The SIP service is initialized and bound. */
	default void onReady() {
	}

	/** The manager was closed. */
	default void onClose() {
	}

	/** A registration request was sent. */
	default void onRegistrationStarted() {
	}

	/**
	 * The registration state changed: 200 registered, 0 unregistered, 123456 service lost, other
	 * values are SIP error codes.
	 */
	default void onRegistrationResult(int result, int previousResult) {
	}

	/** The manager was started by start(). */
	default void onStart() {
	}

	/** The manager was stopped by stop(). */
	default void onStop() {
	}

	/** The manager's status changed. */
	default void onStatusChanged(SipStatus status) {
	}

	/** The manager released its service and listeners are about to be dropped. */
	default void onShutdown() {
	}
}
