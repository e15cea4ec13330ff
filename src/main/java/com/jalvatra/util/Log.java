/*
 * Routes each of fifteen calls (five levels times three argument shapes) to the one shared Logger,
 * which setLogger can swap at any time from any thread.
 */
package com.jalvatra.util;

/**
 * The app's static log. Entries go to the Logger given to setLogger; before that they are dropped.
 */
public final class Log {
	/**
	 * Volatile, so a logger set on one thread is seen by logging on other threads without locking.
	 */
	private static volatile Logger logger;

	private Log() {
	}

	/**
	 * Passing null turns logging off again. Entries made while no logger is set are lost, not
	 * queued.
	 */
	public static void setLogger(Logger l) {
		logger = l;
	}

	public static void v(String message) {
		// Each method reads the field once into a local. A concurrent setLogger(null) between the
		// check and the call therefore cannot cause a NullPointerException.
		Logger l = logger;
		if(l != null) l.v(message);
	}

	public static void v(Throwable th) {
		Logger l = logger;
		if(l != null) l.v(th);
	}

	public static void v(String message, Throwable th) {
		Logger l = logger;
		if(l != null) l.v(message, th);
	}

	public static void d(String message) {
		Logger l = logger;
		if(l != null) l.d(message);
	}

	public static void d(Throwable th) {
		Logger l = logger;
		if(l != null) l.d(th);
	}

	public static void d(String message, Throwable th) {
		Logger l = logger;
		if(l != null) l.d(message, th);
	}

	public static void i(String message) {
		Logger l = logger;
		if(l != null) l.i(message);
	}

	public static void i(Throwable th) {
		Logger l = logger;
		if(l != null) l.i(th);
	}

	public static void i(String message, Throwable th) {
		Logger l = logger;
		if(l != null) l.i(message, th);
	}

	public static void w(String message) {
		Logger l = logger;
		if(l != null) l.w(message);
	}

	public static void w(Throwable th) {
		Logger l = logger;
		if(l != null) l.w(th);
	}

	public static void w(String message, Throwable th) {
		Logger l = logger;
		if(l != null) l.w(message, th);
	}

	public static void e(String message) {
		Logger l = logger;
		if(l != null) l.e(message);
	}

	public static void e(Throwable th) {
		Logger l = logger;
		if(l != null) l.e(th);
	}

	public static void e(String message, Throwable th) {
		Logger l = logger;
		if(l != null) l.e(message, th);
	}
}
