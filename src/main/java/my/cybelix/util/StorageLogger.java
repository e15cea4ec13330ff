/*
 * Logger that writes each message to an ILogStorage with the current time, a fixed tag and a
 * numeric level: 5 for v, 4 for d, 3 for i, 2 for w and 1 for e. It starts with a NullLogStorage,
 * so output is dropped until setStorage installs another storage.
 */
package my.cybelix.util;

import com.jalvatra.logstorage.ILogStorage;
import com.jalvatra.util.Logger;

public final class StorageLogger implements Logger {
	/**
	 * Both the initializer and the private constructor assign a NullLogStorage, so storage is set
	 * from construction on.
	 */
	private ILogStorage storage = new NullLogStorage();
	
	private StorageLogger(byte b) {
		this.storage = new NullLogStorage();
	}

	public StorageLogger() {
		this((byte)0);
	}

	@Override
	public final void v(String message) {
		this.log(5, message);
	}

	@Override
	public final void v(Throwable th) {
		this.log(5, th);
	}

	@Override
	public final void v(String message, Throwable th) {
		this.log(5, message, th);
	}

	@Override
	public final void d(String message) {
		this.log(4, message);
	}

	@Override
	public final void d(Throwable th) {
		this.log(4, th);
	}

	@Override
	public final void d(String message, Throwable th) {
		this.log(4, message, th);
	}

	@Override
	public final void i(String message) {
		this.log(3, message);
	}

	@Override
	public final void i(Throwable th) {
		this.log(3, th);
	}

	@Override
	public final void i(String message, Throwable th) {
		this.log(3, message, th);
	}

	@Override
	public final void w(String message) {
		this.log(2, message);
	}

	@Override
	public final void w(Throwable th) {
		this.log(2, th);
	}

	@Override
	public final void w(String message, Throwable th) {
		this.log(2, message, th);
	}

	@Override
	public final void e(String message) {
		this.log(1, message);
	}

	@Override
	public final void e(Throwable th) {
		this.log(1, th);
	}

	@Override
	public final void e(String message, Throwable th) {
		this.log(1, message, th);
	}

	/**
	 * Reads the field on each call, so a setStorage takes effect from the next entry.
	 */
	private void log(int level, String message) {
		this.storage.addEntry(System.currentTimeMillis(), level, "Vippie", message);
	}

	/**
	 * Only th.toString() is stored, so no stack trace reaches the storage.
	 */
	private void log(int level, Throwable th) {
		this.storage.addEntry(System.currentTimeMillis(), level, "Vippie", th.toString());
	}

	/**
	 * Stored as "<message> e: <throwable>", e.g. "sync failed e: java.io.IOException".
	 */
	private void log(int level, String message, Throwable th) {
		this.storage.addEntry(System.currentTimeMillis(), level, "Vippie", String.format("%s e: %s", new Object[] { message, th }));
	}

	/**
	 * storage must not be null, since every log call dereferences it.
	 */
	public final void setStorage(ILogStorage storage) {
		this.storage = storage;
	}
}
