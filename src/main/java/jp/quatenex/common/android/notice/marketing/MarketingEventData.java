/*
 * Holds one marketing event parsed from a JSON object: parseToModel copies known keys into public
 * fields, builds the dpi map and a target list, and keeps every top-level key as a string in
 * reserveMap. Parsing writes into this instance and returns it. Serializing back to JSON is not
 * provided by the shown code, and toString delegates to ModeToString.
 */
package jp.quatenex.common.android.notice.marketing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.notification.model.NotificationTarget;
import jp.quatenex.common.android.notice.util.ModeToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingEventData extends NoticeJsonParser<MarketingEventData>{
    
    private static final String NOTIFICATION_TARGET_JSON_KEY_CONDITION = "condition";
    private static final String NOTIFICATION_TARGET_JSON_KEY_VALUE = "value";
    private static final String NOTIFICATION_TARGET_JSON_KEY_TYPE = "type";
    private static final String NOTIFICATION_JSON_KEY_TARGETS = "targets";
    
    public long id;
    
    public long revision;
    
    public String title;
    
    public long open;
    
    public long close;
    
    public String type;
    
    public String format;
    
    public boolean immediately;

    public boolean startupOnly;
    
    public boolean repeat;
    
    public String status;
    
    /**
     * Stays null when the JSON has no "dpi" object.
     */
    public Map<String,String> dpi;
    
    public String bgType;
    
    public long exposureTime;
    
    public String keywords;
    
    public String linkUrl;
    
    /**
     * Every top-level key, including those already copied into typed fields.
     */
    public Map<String,String> reserveMap;
    
    /**
     * Stays null when the JSON has no "targets" array.
     */
    private List<NotificationTarget> targets;
    
    public List<NotificationTarget> getTargets() {
		return targets;
	}
    
    @Override
    public JSONObject parseToJson(MarketingEventData model) throws JSONException {
        return null;
    }
    
    @Override
    public MarketingEventData parseToModel(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        
        this.id = json.optLong("id");
        this.revision = json.optLong("revision");
        this.title = json.optString("title");
        this.open = json.optLong("open");
        this.close = json.optLong("close");
        this.type = json.optString("type");
        this.format = json.optString("format");
        this.immediately = json.optBoolean("immediately");
        this.startupOnly = json.optBoolean("startupOnly");
        this.repeat = json.optBoolean("repeat");
        this.status = json.optString("status");
        
        JSONObject dpiJson = json.optJSONObject("dpi");
        if(dpiJson != null){
            Iterator it = dpiJson.keys();
            
            // The initial capacity is only a size hint; any number of dpi keys is stored, each
            // value read as a string.
            dpi = new HashMap<String, String>(3);
            
            while(it.hasNext()){
                String key = (String)it.next();
                String value = dpiJson.optString(key);
                dpi.put(key, value);
            }
        }
        this.bgType = json.optString("bgType");
        this.exposureTime = json.optLong("exposureTime");
        this.keywords = json.optString("keywords");
        this.linkUrl = json.optString("linkUrl");
        
        JSONArray jsonArray = json.optJSONArray(NOTIFICATION_JSON_KEY_TARGETS);
        if(jsonArray != null){
            this.targets = getTargets(jsonArray);
        }
        
        // optString turns nested objects and arrays into their JSON text, so "dpi" and "targets"
        // also appear here as raw strings.
        Iterator it = json.keys();
        
        reserveMap = new HashMap<String, String>(8);
        
        while(it.hasNext()){
            String key = (String)it.next();
            String value = json.optString(key);
            reserveMap.put(key, value);
        }
        
        return this;
    }
    
    /**
     * Each element is cast to JSONObject, so a non-object element throws ClassCastException. It is
     * then converted back to text and parsed again by toNotificationTargetFromJson.
     */
    private static List<NotificationTarget> getTargets(JSONArray jsonArray) throws JSONException{
		List<NotificationTarget> ret = new ArrayList<NotificationTarget>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			ret.add(toNotificationTargetFromJson(jsonObj.toString()));
		}

		return ret;
	}
	
    /**
     * getString throws JSONException when type, value or condition is missing, which aborts the
     * whole parseToModel call.
     */
    private static NotificationTarget toNotificationTargetFromJson(String jsonString) throws JSONException{
        JSONObject json = new JSONObject(jsonString);

        NotificationTarget target = new NotificationTarget();

        target.setType(json.getString(NOTIFICATION_TARGET_JSON_KEY_TYPE));
        target.setValue(json.getString(NOTIFICATION_TARGET_JSON_KEY_VALUE));
        target.setCondition(json.getString(NOTIFICATION_TARGET_JSON_KEY_CONDITION));

        return target;
    }
    
    @Override
    public String toString() {
        return ModeToString.Mode2String(this);
    }

}
