/*
 * Hashes text to an MD5 digest written as hexadecimal.
 */
package com.linecorp.pion.promotion.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encoder {
    /**
     * The MD5 digest of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String getHashMd5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // UTF-8 is named so the digest does not depend on the platform's default charset.
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0–255, and %02x pads it to two digits; for
                // example, byte -1 gives "ff" and byte 10 gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer MD5, so this is not expected; it is rethrown
            // unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
