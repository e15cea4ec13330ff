/*
 * Holds one start-end/total range parsed from text such as "101-200/300" (start 101, end 200,
 * total 300); parts of a deferred message are ordered by start alone, while equality compares all
 * three numbers.
 */
package my.cybelix.messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentRange implements Comparable {
	private int start;
	private int end;
	private int total;

	@Override
	public final int compareTo(Object other) {
		ContentRange actualOther = (ContentRange) other;
		return this.compareStart(actualOther);
	}

	/**
	 * The pattern must match the whole string; a mismatch, or digits too large for an int,
	 * surfaces as IllegalArgumentException.
	 */
	public static ContentRange parse(String string) {
		try {
			Pattern pattern = Pattern.compile("^(\\d+)-(\\d+)/(\\d+)$");
			Matcher matcher = pattern.matcher(string);
			if (matcher.find()) {
				int start = Integer.parseInt(matcher.group(1));
				int end = Integer.parseInt(matcher.group(2));
				int total = Integer.parseInt(matcher.group(3));
				return new ContentRange(start, end, total);
			} else {
				throw new IllegalArgumentException();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private ContentRange(int start, int end, int total) {
		this.start = start;
		this.end = end;
		this.total = total;
	}

	public final int getStart() {
		return start;
	}

	public final int getEnd() {
		return end;
	}

	public final int getTotal() {
		return total;
	}

	public final int compareStart(ContentRange other) {
		// Both starts are non-negative since parse accepts only digits, so this subtraction cannot
		// overflow.
		return start - other.start;
	}

	@Override
	public final boolean equals(Object other) {
		boolean result = false;
		if (other instanceof ContentRange) {
			if (other == this) {
				result = true;
			} else {
				ContentRange actualOther = (ContentRange) other;
				result = actualOther.start == start && actualOther.end == end && actualOther.total == total;
			}
		}
		return result;
	}

	@Override
	public final int hashCode() {
		// Hashing start alone stays consistent with equals, because equal ranges share a start.
		return ((Integer) start).hashCode();
	}
}
