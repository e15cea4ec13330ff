package my.cybelix.service.xmpp;

/**
 * Failure of an XMPP request, carrying an error code; code 7 means the XMPP account is not
 * registered.
 */
public class XmppException extends Exception {

	private final ErrorCode errorCode;

	public XmppException(final int code, final String message) {
		super(message);
		this.errorCode = new ErrorCode(code);
	}

	public final ErrorCode getErrorCode() {
		return this.errorCode;
	}

	public static final class ErrorCode {
		private final int code;

		ErrorCode(final int code) {
			this.code = code;
		}

		public final int getCode() {
			return this.code;
		}
	}
}
