/*
 * Parses a configuration JSON object into an orientation and an optional error map. One
 * constructor takes raw text and the other an already parsed object; both read the same keys, and
 * Lombok generates the accessors, equals and toString.
 */
package com.linecorp.pion.promotion.network.model;

import com.linecorp.pion.promotion.model.PromotionTrigger;
import com.linecorp.pion.promotion.util.JsonHelper;

import java.util.Map;

import lombok.Data;
import lombok.ToString;

import org.json.JSONException;
import org.json.JSONObject;

@Data
@ToString
public class ConfigMsg {

    private String orientation;
    private Map<String, PromotionTrigger> triggers;
    private Map<String, String> errors;

    public ConfigMsg(String rspData) throws JSONException {
        JSONObject configMsgJO = new JSONObject(rspData);
        // optString gives "" when the key is absent, and errors stays null unless "errors" holds
        // an object.
        this.orientation = configMsgJO.optString("orientation");
        if(configMsgJO.optJSONObject("errors") != null){
            this.errors = JsonHelper.toMap(configMsgJO.optJSONObject("errors"));
        }
    }

    public ConfigMsg(JSONObject rspData) {
        this.orientation = rspData.optString("orientation");
        if(rspData.optJSONObject("errors") != null){
            this.errors = JsonHelper.toMap(rspData.optJSONObject("errors"));
        }

    }
}
