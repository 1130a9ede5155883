/*
 * Null-safe emptiness check; a whitespace string such as " " counts as not empty.
 */
package jp.quatenex.common.android.notice.commons;

public class StringUtils {

    /**
     * true for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
