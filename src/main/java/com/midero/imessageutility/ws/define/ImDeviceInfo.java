/*
 * Static helpers that report app and device identity by reading the ImLibConfig singleton and its
 * context, Build fields and the secure settings. The context-based ones fall back to empty or
 * default values when no context is set. defaultDeviceId derives an uppercase MD5 hex string from
 * the Android ID.
 */
package com.midero.imessageutility.ws.define;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.ImLogUtil;

import java.security.MessageDigest;

public class ImDeviceInfo {

    /**
     * Shared by all callers: true makes deviceTradeMark return Build.MANUFACTURER, and false makes
     * it return Build.BRAND.
     */
    public static boolean isDeviceFullName = false;


    public static String appVersion() {
        return ImLibConfig.getInstance().getAppVersion();
    }

    public static String deviceModel() {
        // The DisplayMetrics comes from the context's resources. With no context both sizes are 0,
        // 0/0 gives NaN, the comparison is false, and the result is "gPhone".
        String mDeviceModel = "";

        DisplayMetrics metric = ImLibConfig.getContext() == null ? new DisplayMetrics()
                : ImLibConfig.getContext().getResources().getDisplayMetrics();

        // Check resolution (check tablet or mobile)
        if ((float) metric.widthPixels / metric.heightPixels >= 1.33) {
            mDeviceModel = "gPad";
        } else {
            mDeviceModel = "gPhone";
        }

        return mDeviceModel;
    }

    public static String uniqueGlobalDeviceIdentifier() {
        return ImLibConfig.getInstance().getDeviceId();
    }

    public static String systemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String androidId() {
        if (ImLibConfig.getContext() == null) {
            return "";
        }
        return Settings.Secure.getString(ImLibConfig.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String deviceAccount() {
        // With no context the result is just the two underscores.
        return "__" + androidId();
    }

    private static String md5String(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        MessageDigest mdMD5 = null;
        try {
            mdMD5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            ImLogUtil.log("MD5 Error:" + e.getMessage());
        }

        int i = 0;
        // Each char is narrowed to its low 8 bits before hashing, so chars above 255 lose their
        // high byte.
        char[] charArray = input.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = mdMD5.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (i = 0; i < md5Bytes.length; i++) {
            // Masking turns the signed byte into 0 to 255, and values under 16 get a leading zero,
            // so 0x0A becomes 0a. The 16 digest bytes therefore always give 32 hex digits before
            // uppercasing.
            int val = md5Bytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString().toUpperCase();
    }

    public static String defaultDeviceId() {
        // An empty Android ID, including the no-context case, yields an empty string rather than a
        // hash.
        return md5String(androidId());
    }

    public static String deviceCodeName() {
        return Build.MODEL;
    }

    public static String deviceTradeMark() {
        String result = "";
        if (isDeviceFullName) {
            result = Build.MANUFACTURER;
        } else {
            result = Build.BRAND;
        }
        return result;
    }


}
