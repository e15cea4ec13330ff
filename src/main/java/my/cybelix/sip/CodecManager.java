package my.cybelix.sip;

import com.jalvatra.sip.BaseCodecManager;
import com.jalvatra.sip.Codec;
import com.jalvatra.sip.SipStatus;
import com.jalvatra.util.Log;

public final class CodecManager extends BaseCodecManager {
	/**
	 * Priorities run from 128 down to 1 in list order; the third argument is 1 only for the H264
	 * and H263 entries.
	 */
	private final static Codec[] codecs = {
			new Codec("G729", 128, 0),
			new Codec("PCMU/8000", 96, 0),
			new Codec("PCMA/8000", 64, 0),
			new Codec("G722/16000", 32, 0),
			new Codec("GSM/8000", 16, 0),
			new Codec("speex/16000", 9, 0),
			new Codec("speex/8000", 8, 0),
			new Codec("iLBC/8000", 4, 0),
			new Codec("H264/90000", 3, 1),
			new Codec("H263-1998/90000", 2, 1),
			new Codec("H263/90000", 1, 1) };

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
	 * Returns the shared static array itself, so changes by a caller are seen by every caller.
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
	 * Failures are logged and swallowed, so one codec failing does not stop the rest.
	 */
	@Override
	public final void setCodecPriority(Codec codec) {
		try {
			Log.i(codec.getName() + " - priority: " + codec.getPriority());
			SipManager.getService().setProxyPort(codec.getName(), codec.getPriority());
		} catch (Exception e) {
			Log.e("Error while setting codec priority: " + e);
		}
	}

}
