package com.jalvatra.sip;

/**
 * Applies the codec priorities each time the manager reports READY, that is after every start of
 * the SIP service.
 */
public abstract class BaseCodecManager implements ICodecManager, SipListener {

	private ISipManager sipManager;

	public void attach(ISipManager manager) {
		this.sipManager = manager;
		manager.addListener(this);
	}

	public void detach() {
		release();
	}

	@Override
	public void onStatusChanged(SipStatus status) {
		if (status == SipStatus.READY) {
			initialize();
		}
	}

	@Override
	public void initialize() {
		for (Codec codec : getCodecs()) {
			setCodecPriority(codec);
		}
	}

	/**
	 * Stops following the manager.
	 */
	@Override
	public void release() {
		if (sipManager != null) {
			sipManager.removeListener(this);
			sipManager = null;
		}
	}
}
