/*
 * Checks Duration.format: non-zero units largest first, an empty string for zero, and no sign for
 * a negative value.
 */
package com.calnoro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationTest {
	@Test
	public void formatsNonZeroUnitsLargestFirst() {
		// One of each unit: 86400000 + 3600000 + 60000 + 1000 + 1 = 90061001 ms.
		assertEquals("1 d 1 h 1 m 1 s 1 ms", Duration.format(90061001L));
		assertEquals("2 y 3 s", Duration.format(2 * 31536000000L + 3000L));
		assertEquals("", Duration.format(0));
		assertEquals("1 s 500 ms", Duration.format(-1500));
	}
}
