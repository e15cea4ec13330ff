/*
 * Supplies a fixed list of audio and video codecs with preset priorities and forwards priority
 * changes to the SIP service. Lifecycle and status calls pass straight through to
 * BaseCodecManager.
 */
package my.cybelix.sip;

import com.jalvatra.sip.BaseCodecManager;
import com.jalvatra.sip.Codec;
import com.jalvatra.sip.SipStatus;
import com.jalvatra.util.Log;

public final class CodecManager extends BaseCodecManager {
	/**
	 * Priorities run from 128 down to 1 in list order; the third argument is KIND_VIDEO only for the
	 * H264 and H263 entries.
	 */
	private final static Codec[] codecs = {
			new Codec("G729", 128, Codec.KIND_AUDIO),
			new Codec("PCMU/8000", 96, Codec.KIND_AUDIO),
			new Codec("PCMA/8000", 64, Codec.KIND_AUDIO),
			new Codec("G722/16000", 32, Codec.KIND_AUDIO),
			new Codec("GSM/8000", 16, Codec.KIND_AUDIO),
			new Codec("speex/16000", 9, Codec.KIND_AUDIO),
			new Codec("speex/8000", 8, Codec.KIND_AUDIO),
			new Codec("iLBC/8000", 4, Codec.KIND_AUDIO),
			new Codec("H264/90000", 3, Codec.KIND_VIDEO),
			new Codec("H263-1998/90000", 2, Codec.KIND_VIDEO),
			new Codec("H263/90000", 1, Codec.KIND_VIDEO) };

	protected CodecManager() {
	}

	@Override
	public final void onStatusChanged(SipStatus status) {
		super.onStatusChanged(status);
	}

	@Override
	public final void initialize() {
		super.initialize();
	}

	/**
	 * Returns the shared static array itself, not a copy, so every instance hands out the same
	 * array.
	 */
	@Override
	public final Codec[] getCodecs() {
		return codecs;
	}

	@Override
	public final void release() {
		super.release();
	}

	/**
	 * Passes the codec's name and priority to the bound SIP service. Any exception is logged and
	 * swallowed, so the caller cannot tell whether the new priority was applied.
	 */
	@Override
	public final void setCodecPriority(Codec codec) {
		try {
			Log.i(codec.getName() + " - priority: " + codec.getPriority());
			SipManager.getService().setCodecPriority(codec.getName(), codec.getPriority());
		} catch (Exception e) {
			Log.e("Error while setting codec priority: " + e);
		}
	}

}
