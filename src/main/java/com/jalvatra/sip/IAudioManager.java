package com.jalvatra.sip;

/**
 * Call audio: local tones, speaker, microphone mute, volume and Bluetooth.
 */
public interface IAudioManager {
	void startDialTone();

	void stopDialTone();

	void startRingtone();

	void stopRingtone();

	void startRingbackTone();

	void stopRingbackTone();

	void playNotificationTone();

	void setSpeakerOn(boolean speakerOn);

	boolean isSpeakerOn();

	void setMute(boolean mute);

	boolean isMuted();

	void setVolume(int volume);

	/** Raises the call volume one step; true when the key press is used up by this. */
	boolean volumeUp();

	/** Lowers the call volume one step; true when the key press is used up by this. */
	boolean volumeDown();

	boolean isBluetoothAvailable();

	boolean isBluetoothOn();
}
