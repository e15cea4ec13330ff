/*
 * Declares read access to audio, media range and connection settings, one setter for the audio
 * mode, and two operations that can throw IOException: loading a configuration from a path and
 * activating with a serial.
 */
package com.jalvatra.settings;

import java.io.IOException;

public interface AudioSettings {

	public boolean isOpenSlEnabled();
	public boolean isVideoEnabled();
	public int getCodecPriority();
	public boolean isMonoRecording();
	/**
	 * Returns both ends of the range together as one IntPair.
	 */
	public IntPair getMediaRange();
	public boolean isEnabled();
	public String getServerAddress();
	public int getPort();
	public String getDisplayName();
	public void setAudioMode(int mode);
	public String getProxyAddress();
	public String getUri();
	public String getContact();
	public String getLogPath();
	public String getPassword();
	public int getMaxCalls();
	public int getTimeout();
	public int getSipPort();
	public int getRtpPort();
	public int getTransport();
	public String getRealm();
	public int getSampleRate();
	public int getAudioFocus();
	public String getCodecName();
	/**
	 * The boolean result reports whether the configuration at the given path was loaded.
	 */
	public boolean loadConfig(String configPath) throws IOException;
	/**
	 * The serial check: true only for a serial that can be verified.
	 */
	public boolean activate(String serial) throws IOException;
	
}
