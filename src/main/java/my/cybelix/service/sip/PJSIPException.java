/*
 * Checked exception that PJSIPManager throws when a wrapper call reports failure.
 */
package my.cybelix.service.sip;

public class PJSIPException extends Exception {
	public PJSIPException() {
		super();
	}
	
	public PJSIPException(String message) {
		super(message);
	}
}
