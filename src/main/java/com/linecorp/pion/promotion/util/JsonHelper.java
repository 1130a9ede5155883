/*
 * Static helpers that turn a JSONObject's top-level entries into a string map and read an optional
 * integer value.
 */
package com.linecorp.pion.promotion.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Nested objects and arrays under a key become their JSON text, and numbers and booleans
     * become their string form.
     */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> mapObj = new HashMap<>();
        Iterator<String> key = json.keys();
        while(key.hasNext()) {
            String k = key.next();
            mapObj.put(k, json.optString(k));
        }
        return mapObj;
    }

    /**
     * getInt coerces values: a numeric string such as "42" gives 42, and 3.9 gives 3. A missing
     * key or a non-numeric value gives null.
     */
    public static Integer getInteger(JSONObject json, String key) {
        Integer result = null;
        if (json.has(key)) {
            try {
                result = json.getInt(key);
            } catch (JSONException e) {
                // Return null if the value under that key is not an Integer
            }
        }
        return result;
    }
}
