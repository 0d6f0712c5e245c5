/*
 * Hashes the token and writes each of the 32 digest bytes as two hex digits, which gives a
 * 64-character string.
 */
package ad.controller;

import java.security.MessageDigest;

/**
 * Encodes a task token for the finish call: the lowercase hex SHA-256 of its UTF-8 bytes, which
 * the server checks against the token it gave.
 */
public class TokenEncoder {

    public static String encode(String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so byte 0x0a gives "0a". A negative byte prints as its
                // unsigned value, so -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing SHA-256 or UTF-8 support, or a null token, is rethrown as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
