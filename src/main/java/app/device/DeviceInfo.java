/*
 * Reads device identity: MAC address, Android ID, device name, model, brand, OS version and a
 * phone-or-tablet guess, plus an MD5 hex helper. After the first lookup the MAC address and
 * Android ID are cached in the private "DeviceInfo" shared preferences, and later calls return the
 * stored value without touching Wi-Fi or system settings. The static preferManufacturer flag picks
 * which build field getBrand reports.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import app.log.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class DeviceInfo {
	public static boolean preferManufacturer = false;

	public static String getMacAddress(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"DeviceInfo", Activity.MODE_PRIVATE);
		String cachedMac = sharedPreferences.getString("MacAddress", "");
		if (cachedMac.length() > 0)
			return cachedMac;
		String macAddress = getWifiMacAddress(context);
		// A null address from getWifiMacAddress also leads to the fallback below.
		if (macAddress == null || macAddress.length() <= 0) {
			// Turn Wi-Fi on for a moment to read the address, giving up after about 5 seconds
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(true);
			long start = System.currentTimeMillis();
			while (macAddress == null || macAddress.length() <= 0) {
				macAddress = wifiManager.getConnectionInfo().getMacAddress();
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
					DebugLog.logException("RDLog:", e);
				}
				// The check follows each one-second sleep, so the address is polled about six
				// times before the loop gives up with whatever it last read.
				if (System.currentTimeMillis() - start > 5L * 1000L)
					break;
			}
			// Runs after the loop even when the first read found the address.
			wifiManager.setWifiEnabled(false);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stores what was read and commits synchronously before returning.
		editor.putString("MacAddress", macAddress);
		editor.commit();
		return macAddress;
	}

	private static String capitalize(String s) {
		// Only the first character changes; for example, "abc x" becomes "Abc x".
		if ((s == null) || (s.length() == 0)) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		}
		return Character.toUpperCase(first) + s.substring(1);
	}

	public static String getAndroidId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"DeviceInfo", Activity.MODE_PRIVATE);
		String androidId = sharedPreferences.getString("AndroidId", "");
		if (androidId.length() > 0)
			return androidId;
		androidId = Settings.Secure.getString(context.getContentResolver(),
				"android_id");
		// Falls back to a random id when the system gives none; that id is stored, so later calls
		// return the same value.
		if (androidId == null || androidId.isEmpty())
			androidId = generateAndroidId();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("AndroidId", androidId);
		editor.commit();
		return androidId;
	}

	public static String getDeviceName() {
		String mManufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix check is case-sensitive: manufacturer "abc" with model "abc X1" gives "Abc
		// X1", and with model "X1" gives "Abc X1" too.
		if (model.startsWith(mManufacturer)) {
			return capitalize(model);
		}
		return capitalize(mManufacturer) + " " + model;
	}

	public String getModel() {
		return Build.MODEL;
	}

	private DisplayMetrics newDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Copies the resources' metrics into a new object, so the shared instance is not modified
		// here.
		displayMetrics.setTo(context.getResources().getDisplayMetrics());
		return displayMetrics;
	}

	/**
	 * Uses the display metrics of the context; a width to height ratio of at least 1.33 gives
	 * "gPad", otherwise the result is "gPhone".
	 */
	public String getScreenType(Context context) {
		DisplayMetrics displayMetrics = newDisplayMetrics(context);
		float height = displayMetrics.heightPixels;
		float width = displayMetrics.widthPixels;
		// Example: 1920 × 1080 in landscape gives 1.78, which is "gPad"; the same screen in
		// portrait gives 0.56, which is "gPhone".
		return width / height >= 1.33 ? "gPad" : "gPhone";
	}

	@SuppressWarnings("deprecation")
	private static String getWifiMacAddress(Context context) {
		WifiInfo wifiInfo = ((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		if (wifiInfo != null)
			return wifiInfo.getMacAddress();
		// Reached when the manager has no connection info; getMacAddress then treats the address
		// as missing.
		return "";
	}

	public String getBrand() {
		return preferManufacturer ? Build.MANUFACTURER : Build.BRAND;
	}

	public static String md5(String text) {
		String ret = "";
		MessageDigest md5Digest = null;
		// Null text, empty text or no MD5 provider all give "".
		if (text == null || text.length() <= 0)
			return ret;
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			DebugLog.logException("RDLog", e);
		}
		if (md5Digest == null)
			return ret;
		char[] chars = text.toCharArray();
		// Each char keeps only its low 8 bits before hashing, so text beyond Latin-1 is not hashed
		// as UTF-8 bytes.
		byte[] temp = new byte[chars.length];

		for (int i = 0; i < chars.length; i++)
			temp[i] = (byte) chars[i];
		byte[] hash = md5Digest.digest(temp);
		StringBuffer hex = new StringBuffer();
		for (int j = 0; j < hash.length; j++) {
			int k = 0xFF & hash[j];
			// Pads single-digit bytes so that every byte adds two hex digits, as 0x0a gives "0a";
			// the 16-byte digest yields 32 uppercase characters.
			if (k < 16)
				hex.append("0");
			hex.append(Integer.toHexString(k));
		}
		return hex.toString().toUpperCase();
	}

	private static String generateAndroidId() {
		String ret = null;
		try {
			SecureRandom random = SecureRandom
					.getInstance("SHA1PRNG");
			// Seeds with the current nano time plus a value from a default SecureRandom.
			random.setSeed(System.nanoTime()
					+ new SecureRandom().nextLong());
			// Hex of one random long: up to 16 digits, with no leading zeros.
			ret = Long.toHexString(random.nextLong());
		} catch (NoSuchAlgorithmException e) {
			// the id stays null
		}
		DebugLog.info("RDLog", "generateAndroidId(), return=" + ret);
		return ret;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
