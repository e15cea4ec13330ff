package com.jalvatra.util;

/**
 * Receives what Log is asked to write, one method per level and argument shape.
 */
public interface Logger {
	void v(String message);

	void v(Throwable th);

	void v(String message, Throwable th);

	void d(String message);

	void d(Throwable th);

	void d(String message, Throwable th);

	void i(String message);

	void i(Throwable th);

	void i(String message, Throwable th);

	void w(String message);

	void w(Throwable th);

	void w(String message, Throwable th);

	void e(String message);

	void e(Throwable th);

	void e(String message, Throwable th);
}
