/*
 * Gathers facts about the device and app from Build, the package manager, /proc/cpuinfo, telephony
 * and network interfaces. Most getters read live values on each call. CPU features, the
 * manufacturer check and the two agent strings are computed once and then served from static
 * fields. The agent strings are built lazily through update under the class lock and can be
 * dropped with reset. getDeviceId falls back from the telephony id to the wlan MAC address and
 * then to "unknown".
 */
package my.cybelix.util;

import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jalvatra.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import my.cybelix.R;
import my.cybelix.VippieApplication;

public final class DeviceInfo {
	public static final String UNSET_FIRST = null;
	public static final String UNSET_SECOND = null;
	public static final String UNSET_THIRD = null;
	public static final String UNSET_FOURTH = null;
	/**
	 * Evaluated once at class load from the lowercased manufacturer name; isSamsung only returns
	 * this field.
	 */
	private static  boolean isSamsung = Build.MANUFACTURER.toLowerCase().equals("samsung");
	
	/**
	 * Fixed answer; no check of the device is made.
	 */
	public static boolean isEmulator() {
		return false;
	}

	/**
	 * Fixed answer; the telephony service is not consulted.
	 */
	public static boolean hasTelephony() {
		return true;
	}
	
	public static boolean isSamsung() {
		return isSamsung;
	}

	/**
	 * True when the device has a Bluetooth adapter.
	 */
	public static boolean isBluetoothSupported() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAppVersion() {
		// Stays empty when the package lookup throws.
		String version = "";
		try {
			Context context = VippieApplication.getAppContext();
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e(e);
		}
		return version;
	}
	
	
	/**
	 * Set after the first call completes, even when reading failed, so later calls return it
	 * without touching the file.
	 */
	private static CpuFeatures cpuFeatures = null;
	public static CpuFeatures getCpuFeatures () {
		if (cpuFeatures != null) {
			return cpuFeatures;
		}
		CpuFeatures features = new CpuFeatures();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/proc/cpuinfo");
			// Only the first read, at most 4096 bytes, is parsed; text beyond it is not examined.
			byte[] buffer = new byte[4096];
			int read = fis.read(buffer);
			String cpuInfo = new String(buffer, 0, read);
			int index = cpuInfo.indexOf("ARMv");
			if (index >= 0) {
				// The character right after "ARMv" gives the version, e.g. "ARMv7" gives '7' - '0'
				// = 7.
				features.armVersion = cpuInfo.charAt(index + 4) - '0';
			}
			if (cpuInfo.indexOf("neon") >= 0) {
				features.hasNeon = true;
			}
			index = cpuInfo.indexOf("BogoMIPS");
			if (index >= 0) {
				try {
					// The value is the text between the first colon after the label and the next
					// newline, trimmed, e.g. "BogoMIPS\t: 38.40\n" gives 38.40. With no newline
					// after it, substring throws and the inner catch logs the whole text, leaving
					// bogoMips at 0.
					int startOfMipstring = cpuInfo.indexOf(":", index);
					if (startOfMipstring >= 0) {
						int endOfMipstring = cpuInfo.indexOf("\n", startOfMipstring + 1);
						String mipsStr = cpuInfo.substring(startOfMipstring + 1, endOfMipstring).trim();
						Log.v("MIPS: " + mipsStr);
						features.bogoMips = Float.parseFloat(mipsStr);
					}
				} catch (Exception e) {
					Log.w("Error while parsing cpu mips: " + e);
					Log.d("*** CPU INFO ***");
					Log.d(cpuInfo);
					Log.d("*** CPU INFO ***");
				}
			}
		} catch (Exception e) {
			// An open or read failure leaves the features at their defaults; they are still cached
			// below.
			Log.e(e);
		} finally {
			if (fis != null) { 
				try {
					fis.close();
				} catch (IOException e) {
					Log.e(e);
				}				
			}
		}
		//cache
		DeviceInfo.cpuFeatures = features;
		return DeviceInfo.cpuFeatures;
	}

	public static String getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Gives "Android", then the OS release, the app name and the app version, separated by spaces.
	 */
	public static String getSystemDescription() {
		return String.format("Android %s %s %s",
				new Object[] { Build.VERSION.RELEASE, VippieApplication.getAppContext().getString(R.string.app_name), getAppVersion() });
	}

	public static String getDeviceDescription() {
		// Gives the manufacturer and the model, then "Android" and the release.
		return String.format("%s %s Android %s", new Object[] { Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE });
	}

	/**
	 * Built by update and read only under the class lock; null means they have not been built yet.
	 */
	private static String userAgent;
	private static String deviceAgent;

	/**
	 * Reads the system and device descriptions again; the NAB client sends them as its user and
	 * device agent.
	 */
	public static synchronized void update() {
		userAgent = getSystemDescription();
		deviceAgent = getDeviceDescription();
	}

	/**
	 * Forgets the descriptions, so the next use reads them again.
	 */
	public static synchronized void reset() {
		userAgent = null;
		deviceAgent = null;
	}

	/**
	 * Builds both strings on first use. Since update, reset and the getters share the class lock,
	 * a caller never sees one string set by update while the other is still unset.
	 */
	public static synchronized String getUserAgent() {
		if (userAgent == null) {
			update();
		}
		return userAgent;
	}

	public static synchronized String getDeviceAgent() {
		if (deviceAgent == null) {
			update();
		}
		return deviceAgent;
	}

	/**
	 * Tries the telephony device id first, then the wlan MAC address, then "unknown", so the
	 * result is never null.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service, deviceId stays null and the MAC fallback is used.
		if (telephonymanager != null)
			deviceId = telephonymanager.getDeviceId();
		if (deviceId == null) {
			Log.w("Nab - device id is null, using mac");
			deviceId = getMacAddress();
		}
		if (deviceId == null) {
			Log.w("Nab - device id is null");
			deviceId = "unknown";
		}
		return deviceId;
	}
	/**
	 * Returns the MAC of the first non-loopback interface whose name contains "wlan", as uppercase
	 * hex pairs joined by colons, e.g. bytes 0x0A and 0xFF give "0A:FF". That first match ends the
	 * search even when its hardware address is null. The result is null when there is no match or
	 * when listing the interfaces throws. An exception on one interface is logged, and the loop
	 * moves on to the next.
	 */
	private static String getMacAddress() {
		String address = null;
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				try {
					try {
						if (intf.isLoopback()) {
							continue;
						}
					} catch (Throwable ignored) {
						// the interface is then checked as a non-loopback one
					}

					String name = intf.getName();
					if ((name != null) && (name.contains("wlan"))) {
						byte[] locmacAddress = intf.getHardwareAddress();
						if (locmacAddress == null) {
							return address;
						}
						StringBuilder buf = new StringBuilder();
						for (int idx = 0; idx < locmacAddress.length; idx++) {
							buf.append(String.format("%02X:", new Object[] { Byte.valueOf(locmacAddress[idx]) })); 
						}
						// Drops the trailing colon left by the loop; an empty address array gives
						// an empty string.
						if (buf.length() > 0) {
							buf.deleteCharAt(buf.length() - 1);
						}
						address = buf.toString();

						return address;
					}

				}
				catch (Exception ex)
				{
					Log.e("SyncAdapter error getting mac address: " + ex);
				}
			}
		}
		catch (Throwable t) {
			Log.e("SyncAdapter getMacAddress error: " + t);
		}
		return address;
	}
}
