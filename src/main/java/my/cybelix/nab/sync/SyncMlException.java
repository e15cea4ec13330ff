/*
 * Checked exception for SyncML building and parsing, optionally wrapping a cause or a message.
 */
package my.cybelix.nab.sync;

@SuppressWarnings("WeakerAccess") public final class SyncMlException extends Exception {
    public SyncMlException() {
    }

    public SyncMlException(final Throwable throwable) {
        super(throwable);
    }

    public SyncMlException(final String s) {
        super(s);
    }
}
