/*
 * Reads a promotion frame's options out of JSON text.
 */
package com.linecorp.pion.promotion.model;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.Getter;

/**
 * The frame options of a promotion, as the template's "frame" JSON gives them. A missing title
 * text is "".
 */
@Getter
public class Frame {
    private String titleText;

    /**
     * Text that is not a JSON object throws JSONException, and no Frame is built.
     */
    public Frame(String frameJson) throws JSONException {
        JSONObject frameJO = new JSONObject(frameJson);
        this.titleText = frameJO.optString("titleText");
    }
}
