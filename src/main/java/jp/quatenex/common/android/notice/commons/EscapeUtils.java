/*
 * Percent-encodes a string with URLEncoder's form encoding, so "a b&c" becomes "a+b%26c", with a
 * space turned into "+" rather than "%20".
 */
package jp.quatenex.common.android.notice.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EscapeUtils {

    /**
     * URL-encodes value in UTF-8. null gives "".
     */
    public static String encodeUrl(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
