/*
 * Wraps a pair of AES/CBC/PKCS5Padding ciphers, one for encryption and one for decryption, built
 * once in a constructor from the same key and IV and then reused by every call. The one-argument
 * constructor derives the key from the MD5 digest of the string and uses a built-in IV, while the
 * two-argument form uses the UTF-8 bytes of both strings directly. Results leave as uppercase hex
 * through CryptoUtils or as single-line Base64, and each failure is caught and returned as null
 * instead of being thrown.
 */
package app.crypto;

import android.util.Base64;

import app.log.DebugLog;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * class to encrypt and decrypt
 */
public class AesCipher {
    /**
     * Both stay null if setup throws, because the init methods swallow the exception; later calls
     * then fail inside their own try and return null.
     */
    Cipher encryptCipher, decryptCipher;
    byte[] buffer = new byte[1024];

    /**
     * An MD5 digest is always 16 bytes, so this path gives an AES-128 key whatever the length of
     * the string.
     */
    public AesCipher(String key) {
        // 使用key的MD5来初始化cipher object
        initWithDefaultIv(new SecretKeySpec(CryptoUtils.md5Bytes(key), "AES"));
    }


    public AesCipher(String key, String iv) {
        SecretKeySpec s;
        try {
            // The key bytes are used unhashed, so their UTF-8 length must be 16, 24 or 32, or
            // cipher init fails and is only logged.
            s = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.error("RD", "AES加密建構子錯誤" + e.toString());
            // Falls back to the same MD5-derived key as the one-argument constructor.
            s = new SecretKeySpec(CryptoUtils.md5Bytes(key), "AES");
        }
        initWithIv(s, iv);

    }

    private String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Drops every CR and LF, logging each one, and keeps all other characters in order;
     * Base64.DEFAULT wraps lines at 76 characters and ends with a newline, and this joins the
     * output into one line.
     */
    private static String filterNewlines(String input) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < input.length(); i++) {
            char s = input.charAt(i);

            if (s == '\n' || s == '\r') {
                DebugLog.debug("RDTest", "有換行符號filter: " + (int) s);
            } else {
                buf.append(input.subSequence(i, i + 1));
            }
        }

        return new String(buf);
    }


    /**
     * Builds a fresh array on each call.
     */
    private byte[] defaultIv() {
        return new byte[]{
                0x00,
                0x01,
                0x02,
                0x03,
                0x04,
                0x05,
                0x06,
                0x07,
                0x08,
                0x09,
                0x0A,
                0x0B,
                0x0C,
                0x0D,
                0x0E,
                0x0F,};
    }

    private void initWithDefaultIv(SecretKey key) {
        IvParameterSpec ivParameterSpec = new IvParameterSpec(defaultIv());
        try {
            // Separate instances are needed because a Cipher holds one mode; after each doFinal a
            // cipher returns to its initialized state, so every call restarts from the same IV.
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWithIv(SecretKey key, String iv) {
        try {
            // The IV must be exactly 16 UTF-8 bytes, the AES block size; otherwise init throws and
            // leaves the ciphers uninitialized, so later calls return null.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
        }
    }

    /**
     * Expects even-length hex made by encryptToHex with the same key and IV; a wrong key or
     * altered data usually fails the padding check and yields null.
     */
    public String decryptFromHex(String hexString) {
        try {
            return new String(decryptCipher.doFinal(CryptoUtils.fromHex(hexString)), "UTF-8");
        } catch (Exception e) {
            DebugLog.error("RDLOG", "e= " + e.toString());
            DebugLog.logException("RDLog:", e);
            return null;
        }
    }

    public String encryptToHex(String clearText) {
        try {
            // For example, 5 bytes of UTF-8 text pad to one 16-byte block, which gives 32 hex
            // characters.
            return CryptoUtils.toHex(encryptCipher.doFinal(clearText.getBytes("UTF-8")));
        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
            return null;
        }
    }

    public String encryptToBase64(String clearText) {
        try {

            byte[] encryptedBytes = encryptCipher.doFinal(clearText.getBytes("UTF-8"));
            // 16 bytes of ciphertext encode to 24 Base64 characters plus the trailing newline that
            // filterNewlines strips.
            return filterNewlines(encodeBase64(encryptedBytes));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
