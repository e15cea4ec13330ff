/*
 * Declares the remote command set for the SIP service: account setup, call control, DTMF, audio
 * routing, messaging, presence and call-quality queries, each able to throw RemoteException across
 * a binder. SipServiceStub dispatches incoming calls by transaction code, numbering the 37 methods
 * 1 to 37 in the order they are declared here. SipServiceStub.asInterface returns either the local
 * object or a proxy. Adding, removing or reordering a method shifts those codes, so the stub's
 * switch and any code that writes transactions must change with it.
 */
package my.cybelix.service;

import com.jalvatra.util.Uri;

public interface ISipService extends android.os.IInterface {

	public void configureAccount(String name, String realm,
			String proxyAddress, int proxyPort, String username,
			String password) throws android.os.RemoteException;

	public void releaseAll() throws android.os.RemoteException;

	public int getRegistrationState() throws android.os.RemoteException;

	/**
	 * Across the binder, to travels as an int presence flag followed by the parcelled Uri, so null
	 * is allowed. The flag and the Uri are written before accountId.
	 */
	public int makeCall(Uri to, int accountId) throws android.os.RemoteException;

	public void hangUp(int callId) throws android.os.RemoteException;

	/**
	 * video crosses the binder as an int and is read back as true for any nonzero value.
	 */
	public void acceptCall(int callId, boolean video)
			throws android.os.RemoteException;

	public void declineCall(int callId) throws android.os.RemoteException;

	/**
	 * The stub reads to first, then a presence flag and the optional to2, then content, content2
	 * and lineName. It replies with 1 or 0 for the boolean.
	 */
	public boolean sendMessage(String to, Uri to2, String content,
			String content2, String lineName) throws android.os.RemoteException;

	/**
	 * The arguments are read in the order callId, digits, duration.
	 */
	public void dialDTMF(int callId, String digits,
			int duration) throws android.os.RemoteException;

	public void setCallHold(int callId, boolean hold)
			throws android.os.RemoteException;

	public void setVolume(int volume) throws android.os.RemoteException;

	public void setEchoCancellation(int echoCancellation) throws android.os.RemoteException;

	/**
	 * destination may be null, sent with the same presence flag.
	 */
	public void transferCall(int callId, Uri destination)
			throws android.os.RemoteException;

	/**
	 * The first int read becomes callId1 and the second becomes callId2.
	 */
	public void transferCalls(int callId1, int callId2)
			throws android.os.RemoteException;

	public boolean isRegistered(int accountId)
			throws android.os.RemoteException;

	public boolean isBluetoothScoOn() throws android.os.RemoteException;

	public boolean isBluetoothSupported() throws android.os.RemoteException;

	public void setSpeakerOn(boolean on) throws android.os.RemoteException;

	public boolean isSpeakerOn() throws android.os.RemoteException;

	public void setAudioEnabled(boolean enabled)
			throws android.os.RemoteException;

	public boolean isMuted() throws android.os.RemoteException;

	public void setSpeakerphone(boolean onOff) throws android.os.RemoteException;

	public void resumeCall(int callId) throws android.os.RemoteException;

	public boolean isTunnelEnabled() throws android.os.RemoteException;

	public boolean isNewTunnel() throws android.os.RemoteException;

	public int getRemoteVideoMode(int callId) throws android.os.RemoteException;

	public int getLocalVideoMode(int callId) throws android.os.RemoteException;

	public String getCallerName(int accountId)
			throws android.os.RemoteException;

	public String getCallerNumber(int accountId)
			throws android.os.RemoteException;

	public void removeFromConference(int callId) throws android.os.RemoteException;

	public void setUserAgent(String userAgent)
			throws android.os.RemoteException;

	public void setCodecPriority(String codec, int priority)
			throws android.os.RemoteException;

	public int publishMyPresence(int basic, String extended)
			throws android.os.RemoteException;

	public int subscribeForPresence(String uri, boolean enabled)
			throws android.os.RemoteException;

	public int answerPresenceSubscription(String uri, boolean accept)
			throws android.os.RemoteException;

	/**
	 * All eight arguments are plain strings, so only their position tells them apart when the stub
	 * unpacks them.
	 */
	public boolean initDefferedSms(String accountName,
			String applicationId, String accountProxy, String accountIdName,
			String accountIdNumber, String userName, String passwd,
			String registratrarUri) throws android.os.RemoteException;

	public int getCallQuality(int callId) throws android.os.RemoteException;

}
