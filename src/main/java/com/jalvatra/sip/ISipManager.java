package com.jalvatra.sip;

import com.jalvatra.contacts.ContactLinks;

/**
 * The SIP side of the app: the service's lifecycle, registration of the account and the managers
 * for calls, codecs, audio, messages, message waiting and presence.
 */
public interface ISipManager extends SipConnection {

	/** Starts the SIP service and binds to it once it is initialized. */
	void open() throws SipException;

	/** Unregisters, unbinds and lets the service deinitialize. */
	void close();

	/** close() then open(), telling the listeners onStop and onStart. */
	void start() throws SipException;

	void stop();

	/** True while the service is initialized and bound. */
	boolean isStarted();

	void register(SipAccount account) throws SipException;

	void unregister() throws SipException;

	boolean isRegistering();

	/** The last registration error code, 0 if there was none. */
	int getLastErrorCode();

	/** Reads the registration state of the service again. */
	void refreshState();

	boolean isTunnelEnabled();

	boolean isNewTunnel();

	/** The account last given to register(); null before. */
	SipAccount getAccount();

	void addListener(SipListener listener);

	void removeListener(SipListener listener);

	void addListener(SipManagerListener listener);

	void removeListener(SipManagerListener listener);

	void addSubscriptionListener(SubscriptionListener listener);

	void removeSubscriptionListener(SubscriptionListener listener);

	/** Publishes the presence chosen in the settings. */
	void updatePresence();

	/** Forgets the native number last handed over to SIP; returns this manager. */
	ISipManager clearLastNativeNumber();

	boolean initDefferedSms(String addrSipProxy, String addrRemSipProxy, String contactId,
			String contactAddress, String contactLocation, String acceptedFingerPrint,
			String xmppLogin, String xmppPassword);

	/** The options new calls take, copied from the settings before every call. */
	CallOptions getCallOptions();

	ICallsManager getCallsManager();

	ICodecManager getCodecManager();

	IAudioManager getAudioManager();

	IMessagesManager getMessagesManager();

	IMwiManager getMwiManager();

	IPresenceManager getPresenceManager();

	ContactLinks getContactLinks();
}
