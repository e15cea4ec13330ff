/*
 * Source of playback samples: writeSamples fills the array and returns the valid count.
 */
package com.jalvatra.pjsipwrapper;

public interface AudioSink {
	public int writeSamples(short[] samples);
}
