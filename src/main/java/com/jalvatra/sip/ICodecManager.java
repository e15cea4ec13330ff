package com.jalvatra.sip;

/**
 * The codecs the app offers and their priorities in the stack.
 */
public interface ICodecManager {
	Codec[] getCodecs();

	void setCodecPriority(Codec codec);

	/** Applies the priority of every enabled codec to the stack. */
	void initialize();

	void release();
}
