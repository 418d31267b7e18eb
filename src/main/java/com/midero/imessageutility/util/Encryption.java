/*
 * Runs one AES/CBC/PKCS5Padding transformation in two ways. The static helpers take the key and iv
 * as text from the caller. The AES singleton derives both from a single SHA-256 digest of the
 * storage key setting. In both paths, ciphertext is written as unwrapped base64 and read back from
 * base64, and the plain text is UTF-8. The static helpers swallow every failure and return "",
 * whereas AES throws, so callers of AES must catch.
 */
package com.midero.imessageutility.util;

import android.util.Base64;

import com.midero.imessageutility.define.ImLibConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES ciphers of the library: AES/CBC/PKCS5Padding with base64 text, for the web-service
 * envelope (header and body, each with its own key) and for the values kept on disk.
 */
public class Encryption {

    /**
     * With AES in CBC mode the iv must be exactly 16 bytes. In the static helpers that means 16
     * UTF-8 bytes of iv text; otherwise init throws and the helper returns "".
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Encrypts src with the key and iv given as text (their UTF-8 bytes); "" when it fails, for
     * example for a key that is not 16, 24 or 32 bytes long.
     */
    public static String aesEncrypt(String key, String iv, String src) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // NO_WRAP writes the base64 as one line with no line breaks.
            return Base64.encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            ImLogUtil.logWS("aesEncrypt fail:" + e);
            return "";
        }
    }

    /**
     * Decrypts base64 text made by aesEncrypt with the same key and iv; "" when it fails.
     */
    public static String aesDecrypt(String key, String iv, String src) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // DEFAULT decoding accepts base64 with or without line breaks. Bad base64, which
            // throws IllegalArgumentException, or a padding mismatch both end in the catch and
            // return "".
            return new String(cipher.doFinal(Base64.decode(src, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ImLogUtil.logWS("aesDecrypt fail:" + e);
            return "";
        }
    }

    /**
     * The cipher of the values kept on disk. Its key is made from the library's storage key
     * setting; without that setting encrypt and decrypt throw.
     */
    public static class AES {
        /**
         * Made on first use by getInstance. It keeps no key of its own, so a changed storage key
         * setting applies from the next encrypt or decrypt.
         */
        private static AES instance = null;

        public static synchronized AES getInstance() {
            if (instance == null) {
                instance = new AES();
            }
            return instance;
        }

        /**
         * A fresh Cipher is built on every call, so the storage key setting is read each time
         * rather than cached.
         */
        private Cipher cipher(int mode) throws Exception {
            String storeKey = ImLibConfig.getInstance().getStoreKey();
            if (storeKey == null || storeKey.isEmpty()) {
                throw new IllegalStateException("no storage key set");
            }
            // SHA-256 always yields 32 bytes. Bytes 0 to 15 become the AES-128 key and bytes 16 to
            // 31 the iv, so one storage key fixes both.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(storeKey.getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            System.arraycopy(digest, 0, key, 0, 16);
            System.arraycopy(digest, 16, iv, 0, 16);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        }

        /**
         * Throws when the storage key is unset or the cipher fails. A null value throws as well,
         * at getBytes.
         */
        public String encrypt(String value) throws Exception {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }

        /**
         * Reverses encrypt. Text that was not made with the current storage key throws here
         * instead of returning "".
         */
        public String decrypt(String value) throws Exception {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.DEFAULT)), StandardCharsets.UTF_8);
        }
    }
}
