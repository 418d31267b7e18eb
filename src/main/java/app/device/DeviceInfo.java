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

/**
 * Device identity and display helpers; identifiers are cached in the private "DeviceInfo"
 * preferences so later calls return the first value read.
 */
public class DeviceInfo {
	public static boolean preferManufacturer = false;

	/**
	 * Returns the cached MAC address if one is stored, otherwise reads it from Wi-Fi and stores
	 * whatever was read, even an empty or null result.
	 */
	public static String getMacAddress2(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"DeviceInfo", Activity.MODE_PRIVATE);
		String str1 = sharedPreferences.getString("MacAddress", "");
		if (str1.length() > 0)
			return str1;
		String str2 = getWifiMacAddress(context);
		// A null address from getWifiMacAddress also leads to the fallback below.
		if (str2 == null || str2.length() <= 0) {
			// Turn Wi-Fi on for a moment to read the address, giving up after about 5 seconds
			WifiManager localWifiManager = (WifiManager) context
					.getSystemService("wifi");
			localWifiManager.setWifiEnabled(true);
			long l = System.currentTimeMillis();
			// The loop sleeps a second per try and stops after the first try past 5000 ms, so it
			// makes about five or six reads.
			while (str2 == null || str2.length() <= 0) {
				str2 = localWifiManager.getConnectionInfo().getMacAddress();
				try {
					Thread.sleep(1000L);
				} catch (Exception localException) {
					DebugLog.logException("RDLog:", localException);
				}
				if (System.currentTimeMillis() - l > 5L * 1000L)
					break;
			}
			// Wi-Fi is switched off afterwards whether or not it was on before this call.
			localWifiManager.setWifiEnabled(false);
		}
		SharedPreferences.Editor localEditor = sharedPreferences.edit();
		localEditor.putString("MacAddress", str2);
		localEditor.commit();
		return str2;
	}

	/**
	 * Uppercases only the first character; null or empty gives "", and a string already starting
	 * in uppercase comes back as is.
	 */
	private static String capitalize(String s) {
		if ((s == null) || (s.length() == 0)) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		}
		return Character.toUpperCase(first) + s.substring(1);
	}

	/**
	 * The first non-empty id is persisted, so a later change in the system setting is not picked
	 * up.
	 */
	public static String getAndroidId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"DeviceInfo", Activity.MODE_PRIVATE);
		String localAndroidId = sharedPreferences.getString("AndroidId", "");
		if (localAndroidId.length() > 0)
			return localAndroidId;
		localAndroidId = Settings.Secure.getString(context.getContentResolver(),
				"android_id");
		if (localAndroidId == null || localAndroidId.isEmpty())
			localAndroidId = generateAndroidId2();
		SharedPreferences.Editor localEditor = sharedPreferences.edit();
		localEditor.putString("AndroidId", localAndroidId);
		localEditor.commit();
		return localAndroidId;
	}

	public static String getDeviceName() {
		String mManufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker when the model name already begins with it.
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
		return width / height >= 1.33 ? "gPad" : "gPhone";
	}

	@SuppressWarnings("deprecation")
	private static String getWifiMacAddress(Context context) {
		WifiInfo localWifiInfo = ((WifiManager) context
				.getSystemService("wifi")).getConnectionInfo();
		if (localWifiInfo != null)
			return localWifiInfo.getMacAddress();
		return "";
	}

	public String getBrand() {
		return preferManufacturer ? Build.MANUFACTURER : Build.BRAND;
	}

	/**
	 * Hashes only the low byte of each char, so non-Latin-1 text is truncated before hashing;
	 * empty, null, or a missing algorithm gives "".
	 */
	public static String md5(String paramString) {
		String ret = "";
		MessageDigest localMD5 = null;
		if (paramString == null || paramString.length() <= 0)
			return ret;
		try {
			localMD5 = MessageDigest.getInstance("MD5");
		} catch (Exception localException1) {
			DebugLog.logException("RDLog", localException1);
		}
		if (localMD5 == null)
			return ret;
		char[] arrayOfChar = paramString.toCharArray();
		byte[] temp = new byte[arrayOfChar.length];

		for (int i = 0; i < arrayOfChar.length; i++)
			temp[i] = (byte) arrayOfChar[i];
		byte[] arrayOfByte = localMD5.digest(temp);
		StringBuffer localStringBuffer = new StringBuffer();
		for (int j = 0; j < arrayOfByte.length; j++) {
			int k = 0xFF & arrayOfByte[j];
			// Pads to two hex digits so every byte gives exactly two characters, e.g. 0x0A becomes
			// "0A".
			if (k < 16)
				localStringBuffer.append("0");
			localStringBuffer.append(Integer.toHexString(k));
		}
		return localStringBuffer.toString().toUpperCase();
	}

	/**
	 * Returns a random 64-bit value in hex without leading zeros, so the length can vary; returns
	 * null if SHA1PRNG is unavailable.
	 */
	private static String generateAndroidId2() {
		String ret = null;
		try {
			SecureRandom localSecureRandom = SecureRandom
					.getInstance("SHA1PRNG");
			localSecureRandom.setSeed(System.nanoTime()
					+ new SecureRandom().nextLong());
			ret = Long.toHexString(localSecureRandom.nextLong());
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			// the id stays null
		}
		DebugLog.info("RDLog", "generateAndroidId(), return=" + ret);
		return ret;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
