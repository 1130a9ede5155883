/*
 * Parses an inspection response in which the required "app" object becomes a ConfigMsg and each
 * entry of the required "promotions" array becomes a Template, kept in array order.
 */
package com.linecorp.pion.promotion.network.model;

import com.linecorp.pion.promotion.model.Template;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Data
@ToString
public class InspectResponse {
    public List<Template> templateList;
    public ConfigMsg configMsg;

    public InspectResponse(String rspData) throws JSONException {
        JSONObject jObject = new JSONObject(rspData);
        // getJSONObject and getJSONArray throw JSONException when a key is missing or holds
        // another type, so the whole constructor fails then.
        JSONObject jsonObject = jObject.getJSONObject("app");
        JSONArray templateArray = jObject.getJSONArray("promotions");

        templateList = new ArrayList<>();
        this.configMsg =  new ConfigMsg(jsonObject);

        for(int i = 0 ; i < templateArray.length(); i++){
            Template template = new Template(templateArray.getString(i));
            templateList.add(template);
        }
    }
}
