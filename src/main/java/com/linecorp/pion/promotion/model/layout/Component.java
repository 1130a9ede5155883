/*
 * Base layout component holding padding, margin, width and height as integers that start at zero.
 * Subclasses override checkAndSetProperty, call this version first for these shared keys, and then
 * match their own keys, so one key-value pair can be routed to any component type.
 */
package com.linecorp.pion.promotion.model.layout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @ToString
@EqualsAndHashCode
public class Component {
    /**
     * With zero defaults, a side the layout data never sets reads back as 0 rather than null.
     */
    private Integer paddingLeft = 0;
    private Integer paddingRight = 0;
    private Integer paddingTop = 0;
    private Integer paddingBottom = 0;
    private Integer marginLeft = 0;
    private Integer marginRight = 0;
    private Integer marginTop = 0;
    private Integer marginBottom = 0;
    private Integer width = 0;
    private Integer height = 0;

    /**
     * Keys match exactly and are case-sensitive; an unknown key changes nothing and raises no
     * error. Values go through toString and then Integer.valueOf, so an Integer 8 or the string
     * "8" both store 8, while "8px" throws NumberFormatException. A null key or value throws
     * NullPointerException.
     */
    public void checkAndSetProperty(String propertyKey, Object propertyValue) {
        if (propertyKey.equals("marginRight"))
            setMarginRight(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("marginLeft"))
            setMarginLeft(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("marginTop"))
            setMarginTop(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("marginBottom"))
            setMarginBottom(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("paddingLeft"))
            setPaddingLeft(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("paddingRight"))
            setPaddingRight(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("paddingTop"))
            setPaddingTop(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("paddingBottom"))
            setPaddingBottom(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("width"))
            setWidth(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("height"))
            setHeight(Integer.valueOf(propertyValue.toString()));
    }
}
