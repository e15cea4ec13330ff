/*
 * Mutable holder of two public ints, set by the constructor.
 */
package com.jalvatra.settings;

public final class IntPair {
	
	public int first = 0;
	public int second = 0;
	public IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

}
