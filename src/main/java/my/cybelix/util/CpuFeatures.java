/*
 * Holder filled by DeviceInfo.getCpuFeatures; any field it does not find stays 0 or false.
 */
package my.cybelix.util;

public final class CpuFeatures {
	public int armVersion;
	public boolean hasNeon;
	public float bogoMips;
}
