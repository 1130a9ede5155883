/*
 * Subclasses supply both directions of the mapping, and either direction may throw JSONException
 * on input that does not fit.
 */
package jp.quatenex.common.android.notice.handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a notice model T from and to JSON.
 */
public abstract class NoticeJsonParser<T> {

    public abstract JSONObject parseToJson(T model) throws JSONException;

    public abstract T parseToModel(String jsonString) throws JSONException;
}
