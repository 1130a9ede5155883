/*
 * Static checks for request arguments: two report whether any vararg is null or an empty String,
 * one scans key and value pairs and returns the first failing key, and checkParamNull turns null
 * or empty map values into a RequestParameterNullException.
 */
package com.linecorp.pion.promotion.util;

import android.text.TextUtils;

import com.linecorp.pion.promotion.exception.RequestParameterNullException;

import java.util.Map;

public class Validator {
    private static final String EMPTY_STRING = "";

    /**
     * finds null object
     */
    public static boolean includeNull(final Object... objects) {
        // Stops at the first null; calling with no arguments gives false.
        boolean result = false;
        for (Object object : objects) {
            if (object == null) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * finds null and empty object
     */
    public static boolean includeNullObjectOrEmptyString(final Object... objects) {
        boolean hasAtLeastNullObjectOrEmptyString = false;
        for (Object object : objects) {
            if (object == null) {
                hasAtLeastNullObjectOrEmptyString = true;
                break;
            }
            // Only String instances are compared with "", so an empty StringBuilder or a string of
            // spaces does not count.
            if ((object instanceof String) && EMPTY_STRING.equals(object)) {
                hasAtLeastNullObjectOrEmptyString = true;
                break;
            }
        }
        return hasAtLeastNullObjectOrEmptyString;
    }

    /**
     * finds null and empty object
     *
     * @return the key of the first null or empty value, or null
     */
    public static String includeNullObjectOrEmptyStringKeysAndObjects(final Object... objects) {
        String key = null;
        // Reads objects as key, value pairs; a trailing unpaired element is skipped by the index +
        // 1 bound, as is any pair whose key is not a String. Example: ("a", "x", "b", "") returns
        // "b", and ("a", "x") returns null.
        for (int index = 0; index + 1 < objects.length; index += 2) {
            if (objects[index] != null && objects[index] instanceof String) {
                key = (String) objects[index];
                Object object = objects[index + 1];
                if (object == null) {
                    break;
                }
                if ((object instanceof String) && EMPTY_STRING.equals(object)) {
                    break;
                } else {
                    // Reset so a passing pair leaves no key behind for the return.
                    key = null;
                }
            }
        }
        return key;
    }

    public static void checkParamNull(Map<String, String> params) throws RequestParameterNullException {
        String nullParams = "";
        for (Map.Entry<String, String> parameter : params.entrySet()) {
            // Collects every offending key instead of stopping at the first, each followed by two
            // spaces: values id="" and token=null give "id  token  " in the map's iteration order.
            // An empty map never throws.
            if (parameter.getValue() == null || TextUtils.isEmpty(parameter.getValue())) {
                nullParams += parameter.getKey() + "  ";
            }
        }
        if (!EMPTY_STRING.equals(nullParams)) {
            throw new RequestParameterNullException("Please check again: " + nullParams);
        }
    }
}
