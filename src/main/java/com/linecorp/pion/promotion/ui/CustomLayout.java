/*
 * Lets a view have its border colour and width and its corner radius set.
 */
package com.linecorp.pion.promotion.ui;

/**
 * A layout whose corners and border LayoutConfigurationManager sets; sizes are in dp.
 */
public interface CustomLayout {
    void setBorder(String color, int size);

    void setCornerRadius(int size);
}
