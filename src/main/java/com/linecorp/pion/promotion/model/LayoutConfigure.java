/*
 * Builds board and poster layout models from a JSON object that must contain "BOARD" and "POSTER"
 * sections, and lets a later custom configuration be laid over them. setLayout applies each
 * section: it fills missing sub-components with empty ones, then copies every property of the
 * known sub-objects after validate checks the value. validate picks its check from the property
 * name. Color keys must parse as Android colors, image keys must name a drawable resource in the
 * app package, "text" and style keys pass freely, and all other keys must parse as integers. A
 * failure throws ConfigurationException, possibly after earlier properties have already been
 * applied.
 */
package com.linecorp.pion.promotion.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.model.layout.Checkbox;
import com.linecorp.pion.promotion.model.layout.Container;
import com.linecorp.pion.promotion.model.layout.Image;
import com.linecorp.pion.promotion.model.layout.ImageButton;
import com.linecorp.pion.promotion.model.layout.Label;
import com.linecorp.pion.promotion.model.layout.Layout;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutConfigure  {
    public static final Integer HEADER_HEIGHT = 32;

    private final String TAG = "PION_Manager";

    private Board boardLayout;
    private Poster posterLayout;

    /**
     * Both sections are required. A missing or non-object section throws before any layout is
     * built.
     */
    public LayoutConfigure(Context c, JSONObject jsonObject) throws ConfigurationException {
        JSONObject boardConfig;
        JSONObject posterConfig;

        try {
            boardConfig = jsonObject.getJSONObject("BOARD");
            posterConfig = jsonObject.getJSONObject("POSTER");
        } catch (JSONException e) {
            throw new ConfigurationException(e.getMessage());
        }

        boardLayout = null;
        posterLayout = null;

        init();

        // The layout objects are changed in place, so the fields keep the applied values.
        setLayout(c, boardLayout, boardConfig);
        setLayout(c, posterLayout, posterConfig);
    }

    /**
     * Any frame type other than POSTER, null included, gets the board layout.
     */
    public Layout getLayout(Promotion.FrameType frameType) {
        return frameType == Promotion.FrameType.POSTER ? posterLayout : boardLayout;
    }

    private void init() {
        boardLayout = new Board();
        posterLayout = new Poster();
    }

    /**
     * Lays values over the existing layouts. Only properties named in this JSON change, and every
     * other property keeps its earlier value.
     */
    public void setCustomConfiguration(Context c, JSONObject jsonObject) throws ConfigurationException {
        JSONObject boardConfig;
        JSONObject posterConfig;

        try {
            boardConfig = jsonObject.getJSONObject("BOARD");
            posterConfig = jsonObject.getJSONObject("POSTER");
        } catch (JSONException e) {
            throw new ConfigurationException(e.getMessage());
        }

        if (boardLayout == null || posterLayout == null) {
            init();
        }

        setLayout(c, boardLayout, boardConfig);
        setLayout(c, posterLayout, posterConfig);
    }

    private void setLayout(Context c, Layout layout, JSONObject jsonObject)
            throws ConfigurationException {
        // Missing sub-components are created empty so the setters below always have an object to
        // write into. Components that already exist from an earlier configuration are kept.
        if (layout.getShowCheckbox() == null) {
            layout.setShowCheckbox(new Checkbox());
        }
        if (layout.getWindow() == null) {
            layout.setWindow(new Container());
        }
        if (layout.getRoot() == null) {
            layout.setRoot(new Container());
        }
        if (layout.getWebView() == null) {
            layout.setWebView(new Container());
        }
        if (layout.getHeader() == null) {
            layout.setHeader(new Container());
        }
        if (layout.getFooter() == null) {
            layout.setFooter(new Container());
        }
        if (layout.getCloseButton() == null) {
            layout.setCloseButton(new ImageButton());
        }
        if (layout.getBackButton() == null) {
            layout.setBackButton(new ImageButton());
        }
        if (layout.getTitleLabel() == null) {
            layout.setTitleLabel(new Label());
        }
        if (layout.getTitleImage() == null) {
            layout.setTitleImage(new Image());
        }

        // optJSONObject gives null for an absent or non-object key, and each setter then returns
        // without change. Validation runs in this order, so the first bad property stops the rest.
        setContainer(c, layout.getWindow(), jsonObject.optJSONObject("window"));
        setContainer(c, layout.getRoot(), jsonObject.optJSONObject("root"));
        setContainer(c, layout.getWebView(), jsonObject.optJSONObject("webview"));
        setContainer(c, layout.getHeader(), jsonObject.optJSONObject("header"));
        setImageButton(c, layout.getCloseButton(), jsonObject.optJSONObject("closeButton"));
        setImageButton(c, layout.getBackButton(), jsonObject.optJSONObject("backButton"));
        setLabel(c, layout.getTitleLabel(), jsonObject.optJSONObject("titleLabel"));
        setImage(c, layout.getTitleImage(), jsonObject.optJSONObject("titleImage"));
        setContainer(c, layout.getFooter(), jsonObject.optJSONObject("footer"));
        setCheckBox(c, layout.getShowCheckbox(), jsonObject.optJSONObject("showCheckbox"));
    }

    private void setContainer(Context c, Container container, JSONObject jsonObject)
            throws ConfigurationException {
        if (jsonObject == null) {
            return;
        }
        String property;
        // Each value is validated in string form before it is handed to the container.
        for (Iterator<String> itrator = jsonObject.keys(); itrator.hasNext(); ) {
            property = itrator.next();
            Object value = jsonObject.opt(property);
            // opt gives null only for an absent key. A JSON null arrives as JSONObject.NULL, whose
            // string "null" fails the number check.
            if (value == null) {
                continue;
            }

            validate(c, property, value.toString());
            container.checkAndSetProperty(property, value);
        }
    }

    private void setCheckBox(Context c, Checkbox checkbox, JSONObject jsonObject)
            throws ConfigurationException {
        if (jsonObject == null) {
            return;
        }
        String property;
        for (Iterator<String> itrator = jsonObject.keys(); itrator.hasNext(); ) {
            property = itrator.next();
            Object value = jsonObject.opt(property);

            // Works the same way as setContainer, except that an absent value is logged.
            if (value != null) {
                validate(c, property, value.toString());
                checkbox.checkAndSetProperty(property, value);
            } else {
                Log.e(TAG, property + " is null");
            }
        }
    }

    private void setImageButton(Context c, ImageButton imageButton, JSONObject jsonObject)
            throws ConfigurationException {
        if (jsonObject == null) {
            return;
        }
        String property;
        for (Iterator<String> itrator = jsonObject.keys(); itrator.hasNext(); ) {
            property = itrator.next();
            Object value = jsonObject.opt(property);

            if (value != null) {
                validate(c, property, value.toString());
                imageButton.checkAndSetProperty(property, value);
            } else {
                Log.e(TAG, property + " is null");
            }
        }
    }

    private void setImage(Context c, Image image, JSONObject jsonObject)
            throws ConfigurationException {
        if (jsonObject == null) {
            return;
        }

        String property;
        for (Iterator<String> itrator = jsonObject.keys(); itrator.hasNext(); ) {
            property = itrator.next();
            Object value = jsonObject.opt(property);

            if (value != null) {
                validate(c, property, value.toString());
                image.checkAndSetProperty(property, value);
            } else {
                Log.e(TAG, property + " is null");
            }
        }
    }

    private void setLabel(Context c, Label label, JSONObject jsonObject)
            throws ConfigurationException {
        if (jsonObject == null) {
            return;
        }

        String property;
        for (Iterator<String> itrator = jsonObject.keys(); itrator.hasNext(); ) {
            property = itrator.next();
            Object value = jsonObject.opt(property);

            if (value != null) {
                validate(c, property, value.toString());
                label.checkAndSetProperty(property, value);
            } else {
                Log.e(TAG, property + " is null");
            }
        }
    }

    /**
     * The key is matched case-insensitively. The color test comes first, so a key containing both
     * "color" and "image" is checked as a color.
     */
    private void validate(Context c, String key, String value)
            throws ConfigurationException {
        if (key.toLowerCase(Locale.ENGLISH).contains("color")) {
            try {
                // Accepts forms such as "#RRGGBB", "#AARRGGBB" or a known color name like "red".
                // Anything else throws IllegalArgumentException.
                Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                throw new ConfigurationException("Unknown Color : " + value);
            }
        } else if (key.toLowerCase(Locale.ENGLISH).contains("image")) {
            // getIdentifier returns 0 when no drawable has that name. For example, "close_btn"
            // must exist as a drawable named close_btn.
            int imageResId = c.getResources().getIdentifier(value, "drawable", c.getPackageName());

            if (imageResId <= 0) {
                throw new ConfigurationException("Not found file in drawable directory : " + value);
            }
        } else {
            // "text" must match exactly, while "style" only needs to appear somewhere in the key.
            if (key.equals("text")) {
                return;
            } else if (key.toLowerCase(Locale.ENGLISH).contains("style")) {
                return;
            }

            try {
                // For example, "12" passes, while "12.5" or "12dp" throws and is reported as an
                // invalid number.
                Integer.valueOf(value);
            } catch (NumberFormatException e) {
                throw new ConfigurationException(key + " is not valid number format : " + value);
            }
        }
    }
}
