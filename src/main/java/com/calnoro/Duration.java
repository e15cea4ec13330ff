/*
 * Holds a span of milliseconds and renders it as text such as "1 d 1 h 1 m 1 s 1 ms". The static
 * format method wraps a raw count and returns that text, and toString uses the same path through
 * describe and appendTo. Equality, ordering and hashing all rest on the single millis field, which
 * is also the only value written and read by externalization.
 */
package com.calnoro;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class Duration implements Externalizable, Cloneable, Comparable {

	/**
	 * The private constructor sets this through Math.abs, while readExternal assigns the read long
	 * directly.
	 */
	private long millis;

	public final int compareTo(final Object obj) {
		final Duration other = (Duration) obj;

		// Plain three-way compare on millis; passing anything other than a Duration makes the cast
		// throw ClassCastException.
		return this.millis == other.millis ? 0 : this.millis < other.millis ? -1 : 1;
	}

	public static String format(final long millis) {
		// Example: format(-90061001) stores 90061001 and returns "1 d 1 h 1 m 1 s 1 ms".
		return new Duration(millis).describe();
	}

	/**
	 * Externalizable deserialization needs this public no-arg constructor; a new instance starts
	 * at zero.
	 */
	public Duration() {
		this(0);
	}

	private Duration(final long millis) {
		super();

		this.millis = Math.abs(millis);
	}

	private static String divide(final long numerator, final long denominator) {
		// Floors the double quotient, which for non-negative inputs equals integer division, then
		// narrows the result to int.
		return Integer.toString((int) Math.floor((double) numerator / denominator));
	}

	private String describe() {
		return appendTo(new StringBuilder()).toString();
	}

	private Appendable appendTo(final Appendable target) {
		try {
			// Records whether any unit has been written yet, so a space goes before every unit
			// except the first.
			boolean delimit = false;

			long remaining = this.millis;

			// years (365 days)
			if (remaining >= 31536000000L) {
				delimit = true;

				target.append(divide(remaining, 31536000000L));
				target.append(' ');
				target.append('y');
			}

			// Each step keeps only the remainder below the larger unit; for 90061001 the year step
			// leaves it unchanged, and the day step leaves 3661001 for the hours.
			remaining %= 31536000000L;
			if (remaining >= 86400000L) {
				if (delimit) {
					target.append(' ');
				} else {
					delimit = true;
				}

				target.append(divide(remaining, 86400000L));
				target.append(' ');
				target.append('d');
			}

			remaining %= 86400000L;
			if (remaining >= 3600000L) {
				if (delimit) {
					target.append(' ');
				} else {
					delimit = true;
				}

				target.append(divide(remaining, 3600000L));
				target.append(' ');
				target.append('h');
			}

			remaining %= 3600000L;
			if (remaining >= 60000L) {
				if (delimit) {
					target.append(' ');
				} else {
					delimit = true;
				}

				target.append(divide(remaining, 60000L));
				target.append(' ');
				target.append('m');
			}

			remaining %= 60000L;
			if (remaining >= 1000L) {
				if (delimit) {
					target.append(' ');
				} else {
					delimit = true;
				}

				target.append(divide(remaining, 1000L));
				target.append(' ');
				target.append('s');
			}

			remaining %= 1000L;
			// A zero leftover writes nothing, so a Duration of 0 produces an empty string.
			if (remaining > 0) {
				if (delimit) {
					target.append(' ');
				} else {
					delimit = true;
				}

				target.append(Integer.toString((int) remaining));
				target.append(' ');
				target.append('m');
				target.append('s');
			}
		} catch (IOException ex) {
		}

		// IOException from the Appendable is swallowed and the target is returned with whatever
		// was written; StringBuilder never throws it.
		return target;
	}

	@Override
	public final boolean equals(final Object obj) {
		boolean equals = this == obj;

		// instanceof is false for null, so equals(null) returns false.
		if (!equals && (obj instanceof Duration)) {
			final Duration other = (Duration) obj;

			equals = this.millis == other.millis;
		}

		return equals;
	}

	@Override
	public final int hashCode() {
		// Folds the high 32 bits into the low ones, like Long.hashCode, so equal millis give equal
		// hashes.
		return (int) (this.millis ^ (this.millis >> 32));
	}

	@Override
	public final String toString() {
		return describe();
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Object.clone gives a field-by-field copy; the only field is a primitive, so the copy
		// stands alone.
		return super.clone();
	}

	/**
	 * Read millis.
	 * 
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public final void readExternal(final ObjectInput objectinput) throws IOException {
		this.millis = objectinput.readLong();
	}

	/**
	 * Write millis.
	 * 
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public final void writeExternal(final ObjectOutput objectoutput) throws IOException {
		objectoutput.writeLong(this.millis);
	}
}
