/*
 * Parses a selector response into a Data record of region, domain and geoCountry, plus a string
 * map built from the PROMOTION object. It also holds a cache lifetime that the parser leaves at
 * its default. Getters are written by hand on the outer class and generated by Lombok on Data.
 */
package com.linecorp.pion.promotion.network.model;

import com.linecorp.pion.promotion.util.JsonHelper;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.json.JSONException;
import org.json.JSONObject;

@Setter
@ToString
public class VipSelectorMsg {
    /**
     * Only the generated setter changes this default of 600; the parsing constructor never reads a
     * value for it.
     */
    private Long cacheTtl = 600L;

    private Data data;

    private Map<String, String> promotion;

    /**
     * A non-static inner class, so each instance is tied to an enclosing VipSelectorMsg.
     */
    @Setter
    public class Data {
        @Getter
        private String region;
        @Getter
        private String domain;
        @Getter
        private String geoCountry;
        public Data(String region, String domain, String geoCountry) {
            this.region = region;
            this.domain = domain;
            this.geoCountry = geoCountry;
        }
    }

    /**
     * The data and PROMOTION objects, and region, domain and geoCountry in data, are required;
     * JSONException is thrown when one is missing. The promotion key is the upper-case "PROMOTION".
     */
    public VipSelectorMsg(String rspData) throws JSONException {
        JSONObject vipMsgJO = new JSONObject(rspData);
        JSONObject dataJO = vipMsgJO.getJSONObject("data");
        JSONObject promotionJO = vipMsgJO.getJSONObject("PROMOTION");
        this.data = new Data(dataJO.getString("region"), dataJO.getString("domain"), dataJO.getString("geoCountry"));
        this.promotion = JsonHelper.toMap(promotionJO);
    }

    public Long getCacheTtl() {
        return cacheTtl;
    }

    public Data getData() {
        return data;
    }

    public Map<String, String> getPromotion() {
        return promotion;
    }
}
