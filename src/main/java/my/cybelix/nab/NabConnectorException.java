package my.cybelix.nab;

/**
 * This exception is thrown in case of errors during NAB execution.
 * Possible types of exception:
 * - communication through HTTP problems,
 * - encoding/decoding responses errors.
 *
 */
public final class NabConnectorException extends Exception {
    public static final int GENERAL_ERROR = 0;
    public static final int UNSUPPORTED_ENCODING = 1;
    public static final int CLIENT_PROTOCOL_ERROR = 2;
    public static final int IO_ERROR = 3;
    public static final int RESPONSE_STATUS_ERROR = 4;

    private int code;

    public NabConnectorException(int code) {
        this.code = code;
    }

    public NabConnectorException(String message) {
        super(message);
        this.code = RESPONSE_STATUS_ERROR;
    }

    public final int getCode() { return code; }

    @Override
    public final String toString() {
        return String.format("NabConnectorException code: %d msg: %s cause: %s", code, getMessage(), getCause());
    }
}
