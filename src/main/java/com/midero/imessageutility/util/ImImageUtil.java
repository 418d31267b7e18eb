/*
 * Turns base64 text into a Bitmap in two steps: first base64 to bytes, then bytes to a picture.
 */
package com.midero.imessageutility.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Pictures the service sends as base64 text (avatars, profile images).
 */
public class ImImageUtil {

    /**
     * Decodes base64 image data; null when the text is not base64 or not an image.
     */
    public static Bitmap stringToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // decodeByteArray returns null instead of throwing when the bytes are no image, so
            // only bad base64 reaches the catch.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            ImLogUtil.log(e.getMessage());
            return null;
        }
    }
}
