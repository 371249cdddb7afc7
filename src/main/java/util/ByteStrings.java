package util;

import android.util.Base64;

/**
 * URL-safe Base64 text without padding or line breaks; decode is the inverse of encode.
 */
public final class ByteStrings {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, FLAGS);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, FLAGS);
    }
}
