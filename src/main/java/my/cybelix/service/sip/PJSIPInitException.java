/*
 * Thrown by PJSIPManager.init when wrapper init or main returns nonzero.
 */
package my.cybelix.service.sip;

public final class PJSIPInitException extends PJSIPException {
	public PJSIPInitException(String message) {
		super(message);
	}
}
