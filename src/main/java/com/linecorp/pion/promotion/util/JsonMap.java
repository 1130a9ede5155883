/*
 * Copies a JSONObject's top-level entries into a raw map as optString text, to be read by key or
 * walked as entries.
 */
package com.linecorp.pion.promotion.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JsonMap {

    private Map data;

    public JsonMap(JSONObject json) {
        data = new HashMap();
        Iterator<String> key = json.keys();
        while(key.hasNext()) {
            String k = key.next();
            data.put(k, json.optString(k));
        }
    }

    /**
     * Returns null for a key that was not present in the source JSON.
     */
    public String getValue(String key){
        return (String) data.get(key);
    }

    public Set<Map.Entry> getEntry() {
        return data.entrySet();
    }
}
