package com.jalvatra.sip;

/**
 * Common part of the audio manager: the engine it serves while attached.
 */
public abstract class BaseAudioManager implements IAudioManager {

	protected SipEngine engine;

	public void attach(SipEngine engine) {
		this.engine = engine;
	}

	public void detach() {
		this.engine = null;
	}
}
