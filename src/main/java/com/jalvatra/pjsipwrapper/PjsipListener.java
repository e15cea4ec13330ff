/*
 * Callback contract for SIP stack events: readiness, account registration, incoming calls and call
 * state, media and codec changes, messages, buddy presence, DTMF digits, and log or info text.
 */
package com.jalvatra.pjsipwrapper;

public interface PjsipListener
{
    void onBuddyStatus(String buddyUri, String pjBuddyStatusText, int buddyId);
    void onCallMedia(String from, String contentType, String[] headers, String body, String messageId);
    void onCallStateChanged(int cid, String user);
    void onError(String aPath, String fromPath);
    void onLog(String text);
    void onInfo(String text);
    void onAccountRegistered(String accountName, String pjStatusText);
    void onReady();
    void onIncomingCall(String accountName, int callId, String remoteUri);
    void onMediaStateChanged(int callId, int state);
    void onMessageReceived(int cid, int accountId, int messageId, String text);
    void onCodecChanged(int callId, int codecId);
	void onDtmfReceived(int callId, String digit);
}
