package my.cybelix.messages;

/**
 * The nonce, opaque and qop values of a 401 digest challenge, answered on the next request.
 */
public final class DigestChallenge {

	private final String nonce;
	private final String opaque;
	private final String qop;

	public DigestChallenge(String nonce, String opaque, String qop) {
		this.nonce = nonce;
		this.opaque = opaque;
		this.qop = qop;
	}

	public final String getNonce() {
		return this.nonce;
	}

	public final String getOpaque() {
		return this.opaque;
	}

	public final String getQop() {
		return this.qop;
	}
}
