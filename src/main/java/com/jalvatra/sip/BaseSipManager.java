package com.jalvatra.sip;

import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Registration state and listeners of the SIP manager. A subclass talks to the service and calls
 * the on* and set* methods below as the service reports; they tell the listeners.
 */
public abstract class BaseSipManager implements ISipManager, SipEngine {

	/** Registration state after a lost service connection. */
	public static final int STATE_SERVICE_LOST = 123456;

	private final CopyOnWriteArraySet<SipListener> listeners = new CopyOnWriteArraySet<SipListener>();
	private final CopyOnWriteArraySet<SipManagerListener> managerListeners =
			new CopyOnWriteArraySet<SipManagerListener>();
	private final CopyOnWriteArraySet<SubscriptionListener> subscriptionListeners =
			new CopyOnWriteArraySet<SubscriptionListener>();
	private SipAccount account;
	private final CallOptions callOptions = new CallOptions(false);
	private boolean registering;
	private int registrationState;
	private int lastErrorCode;
	private boolean ready;

	private final Registration registration = new Registration() {
		@Override
		public void register() {
			final SipAccount last = getAccount();
			if (last == null) {
				Log.w("SipManager no account to register with");
				return;
			}
			try {
				BaseSipManager.this.register(last);
			} catch (SipException e) {
				Log.e("SipManager error while registering", e);
			}
		}
	};

	@Override
	public void addListener(SipListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(SipListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addListener(SipManagerListener listener) {
		managerListeners.add(listener);
	}

	@Override
	public void removeListener(SipManagerListener listener) {
		managerListeners.remove(listener);
	}

	@Override
	public void addSubscriptionListener(SubscriptionListener listener) {
		subscriptionListeners.add(listener);
	}

	@Override
	public void removeSubscriptionListener(SubscriptionListener listener) {
		subscriptionListeners.remove(listener);
	}

	@Override
	public final void start() throws SipException {
		open();
		for (SipListener l : listeners) {
			l.onStatusChanged(SipStatus.STARTED);
			l.onStart();
		}
	}

	@Override
	public final void stop() {
		close();
		for (SipListener l : listeners) {
			l.onStop();
		}
	}

	@Override
	public final boolean isStarted() {
		return ready;
	}

	/**
	 * Keeps the account (a copy) and tells the listeners a registration started; the subclass then
	 * sends it to the service. Without a domain of its own the account's domain is its proxy, the
	 * host it registers at.
	 */
	@Override
	public void register(SipAccount data) throws SipException {
		synchronized (this) {
			account = new SipAccount(data);
			if (account.domain == null) {
				account.domain = account.proxy;
			}
			registering = true;
		}
		for (SipListener l : listeners) {
			l.onRegistrationStarted();
		}
	}

	@Override
	public void unregister() throws SipException {
		setRegistrationState(0, null);
	}

	@Override
	public synchronized boolean isRegistering() {
		return registering;
	}

	protected final synchronized void setRegistering(boolean registering) {
		this.registering = registering;
	}

	@Override
	public synchronized boolean isRegistered() {
		return registrationState == 200;
	}

	protected final synchronized int getRegistrationState() {
		return registrationState;
	}

	@Override
	public synchronized int getLastErrorCode() {
		return lastErrorCode;
	}

	@Override
	public synchronized SipAccount getAccount() {
		return account;
	}

	@Override
	public final Registration getRegistration() {
		return registration;
	}

	/**
	 * A registration result from the service: 200 registered, 0 unregistered, STATE_SERVICE_LOST,
	 * or an error code, which is kept as the last error. msisdn is the number the server
	 * registered, when it gave one.
	 */
	public final void setRegistrationState(int state, String msisdn) {
		final int previous;
		synchronized (this) {
			previous = registrationState;
			registrationState = state;
			registering = false;
			if (state != 200 && state != 0) {
				lastErrorCode = state;
			} else if (state == 200) {
				lastErrorCode = 0;
			}
		}
		Log.d(String.format("SipManager registration state: %d previous: %d msisdn: %s", state, previous, msisdn));
		for (SipListener l : listeners) {
			l.onRegistrationResult(state, previous);
		}
		for (SipManagerListener l : managerListeners) {
			if (state == 200) {
				l.onRegistered();
			} else if (state == 0) {
				l.onUnregistered();
			} else {
				l.onError(state, previous);
			}
		}
	}

	/**
	 * The service was (re)initialized and is bound.
	 */
	protected void onServiceInitialized() {
		for (SipManagerListener l : managerListeners) {
			l.onOpen(this);
		}
		for (SipListener l : listeners) {
			l.onOpen(this);
		}
	}

	/**
	 * The service is up and bound, after an initialization or for a service that already was.
	 */
	public void onServiceAvailable() {
		synchronized (this) {
			ready = true;
		}
		for (SipListener l : listeners) {
			l.onStatusChanged(SipStatus.READY);
			l.onReady();
		}
	}

	/**
	 * The subclass has torn down its part of close().
	 */
	protected void onClosed() {
		for (SipListener l : listeners) {
			l.onClose();
		}
		for (SipManagerListener l : managerListeners) {
			l.onClose();
		}
	}

	@Override
	public void close() {
		synchronized (this) {
			ready = false;
			registering = false;
		}
		for (SipListener l : listeners) {
			l.onStatusChanged(SipStatus.STOPPED);
			l.onShutdown();
		}
		for (SipManagerListener l : managerListeners) {
			l.onRelease();
		}
	}

	@Override
	public final CallOptions getCallOptions() {
		return this.callOptions;
	}
}
