/*
 * Passes the whole array and its length to PJSIPWrapper.receiveAudio and reports every sample as
 * filled.
 */
package com.jalvatra.pjsipwrapper;

final class NetworkAudioSink implements AudioSink {
	@Override
	public final int writeSamples(short[] samples) {
		PJSIPWrapper.receiveAudio(samples, samples.length);
		return samples.length;
	}
}
