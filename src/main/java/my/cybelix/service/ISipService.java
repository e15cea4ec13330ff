package my.cybelix.service;

import com.jalvatra.util.Uri;

/**
 * The order of these declarations defines the transaction codes in SipServiceStub.onTransact:
 * configureAccount is 1 and getCallQuality is 37. Inserting, removing or reordering methods must
 * be mirrored in the stub and its proxy.
 * <p>
 * Several names do not say what the service does for them (SipBinder carries them out):
 * getActiveCallCount - registration state code; setCallHold(callId, video) - accept call;
 * updateCallState(callId, digits, duration) - send DTMF; setMicMuted(callId, hold) - hold or
 * unhold; resumeCall - unhold; setCodec - echo cancellation mode; setRingtone(callId, uri) -
 * transfer call; setAudioRoute(callId1, callId2) - transfer calls; isInCall - Bluetooth audio on;
 * isReady - Bluetooth available; isAudioActive - speaker on; setAudioEnabled(false) - mute;
 * isPaused - muted; isOnHold - tunnel enabled; isRecording - new tunnel; getCallState /
 * getCallDuration - remote / local video mode; dropCall - remove from conference;
 * setProxyPort(codec, priority) - codec priority; getAccountState(basic, extended) - publish own
 * presence; createAccount(uri, enabled) - presence subscription; removeAccount(uri, accept) -
 * answer a presence subscription request; registerAccountFull - deferred SMS session.
 */
public interface ISipService extends android.os.IInterface {

	public void configureAccount(String name, String realm,
			String proxyAddress, int proxyPort, String username,
			String password) throws android.os.RemoteException;

	public void releaseAll() throws android.os.RemoteException;

	public int getActiveCallCount() throws android.os.RemoteException;

	/**
	 * to may be null; on the wire a 0 flag stands for null.
	 */
	public int makeCall(Uri to, int accountId) throws android.os.RemoteException;

	public void hangUp(int callId) throws android.os.RemoteException;

	public void setCallHold(int callId, boolean lockHold)
			throws android.os.RemoteException;

	public void declineCall(int callId) throws android.os.RemoteException;

	/**
	 * to and to2 are separate arguments; to2 may be null and is sent with the same presence flag
	 * as makeCall's Uri.
	 */
	public boolean sendMessage(String to, Uri to2, String content,
			String content2, String lineName) throws android.os.RemoteException;

	public void updateCallState(int callId, String networkName,
			int phonePeerActualState) throws android.os.RemoteException;

	public void setMicMuted(int callId, boolean micMuted)
			throws android.os.RemoteException;

	public void setVolume(int volume) throws android.os.RemoteException;

	public void setCodec(int codec) throws android.os.RemoteException;

	/**
	 * ringtone may be null, sent with the same presence flag.
	 */
	public void setRingtone(int callId, Uri ringtone)
			throws android.os.RemoteException;

	public void setAudioRoute(int audioRoute, int headsetHtcType)
			throws android.os.RemoteException;

	public boolean isRegistered(int accountId)
			throws android.os.RemoteException;

	public boolean isInCall() throws android.os.RemoteException;

	public boolean isReady() throws android.os.RemoteException;

	public void setSpeakerOn(boolean on) throws android.os.RemoteException;

	public boolean isAudioActive() throws android.os.RemoteException;

	public void setAudioEnabled(boolean enabled)
			throws android.os.RemoteException;

	public boolean isPaused() throws android.os.RemoteException;

	public void setSpeakerphone(boolean onOff) throws android.os.RemoteException;

	public void resumeCall(int callId) throws android.os.RemoteException;

	public boolean isOnHold() throws android.os.RemoteException;

	public boolean isRecording() throws android.os.RemoteException;

	public int getCallState(int callId) throws android.os.RemoteException;

	public int getCallDuration(int callId) throws android.os.RemoteException;

	public String getCallerName(int accountId)
			throws android.os.RemoteException;

	public String getCallerNumber(int accountId)
			throws android.os.RemoteException;

	public void dropCall(int callId) throws android.os.RemoteException;

	public void setUserAgent(String userAgent)
			throws android.os.RemoteException;

	public void setProxyPort(String host, int port)
			throws android.os.RemoteException;

	public int getAccountState(int accountId, String lineName)
			throws android.os.RemoteException;

	/**
	 * blocking travels as an int, where 0 means false.
	 */
	public int createAccount(String accountName, boolean blocking)
			throws android.os.RemoteException;

	public int removeAccount(String accountName, boolean blocking)
			throws android.os.RemoteException;

	public boolean registerAccountFull(String accountName,
			String applicationId, String accountProxy, String accountIdName,
			String accountIdNumber, String userName, String passwd,
			String registratrarUri) throws android.os.RemoteException;

	public int getCallQuality(int callId) throws android.os.RemoteException;

}
