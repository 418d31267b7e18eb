/*
 * Static helpers that build a new AesCipher for each one-shot encryption or decryption, compute
 * MD5 as raw bytes or uppercase hex, and convert between bytes and hex text. The uppercase hex
 * written by toHex is what fromHex, and so decryptAes, reads back.
 */
package app.crypto;

import java.security.MessageDigest;

public class CryptoUtils {

    public static String decryptAes(String s,String key) {
        return new AesCipher(key).decryptFromHex(s);
    }

    public static String encryptAes(String s, String key) {

        return new AesCipher(key).encryptToHex(s);
    }

    public static String encryptAesWithIv(String s, String key, String iv) {
        // Returns Base64 rather than hex, so its output cannot be passed to decryptAes.
        return new AesCipher(key,iv).encryptToBase64(s);
    }

    public static byte[] md5Bytes(String s) {
        try {
            byte[] bytes = s.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(bytes);
        } catch (Exception e) {
            // Any failure gives null; md5Hex turns that into an empty string.
            return null;
        }
    }

    public static String md5Hex(String s) {
        byte[] digest = md5Bytes(s);
        if (digest == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        // 字节数组转换为 十六进制 数
        for (int i = 0; i < digest.length; i++) {
            // Masking gives 0 to 255; values under 16 get a leading zero so every byte is two
            // digits, e.g. 0x0A becomes "0a" and then "0A".
            int b = digest[i] & 0xff;
            if (b < 0x10) {
                sb.append("0");
            }
            // int转换为16进制数
            sb.append(Integer.toHexString(b));
        }
        return sb.toString().toUpperCase();
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return null;
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (byte b : buf) {
            result.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4));
            result.append("0123456789ABCDEF".charAt(b & 0x0F));
        }
        return result.toString();
    }

    /**
     * Requires an even length, since an odd one reads past the end and throws; e.g. "4F" gives (4
     * << 4) + 15 = 79.
     */
    public static byte[] fromHex(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }
}
