/*
 * Text label layout component that adds text content, size, color and style to the shared box
 * properties.
 */
package com.linecorp.pion.promotion.model.layout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @ToString
@EqualsAndHashCode(callSuper = true)
public class Label extends Component {
    private String textStyle;
    private String textColor;
    private Integer textSize;
    private String text;

    @Override
    public void checkAndSetProperty(String propertyKey, Object propertyValue) {
        super.checkAndSetProperty(propertyKey, propertyValue);
        // This is evaluated after the superclass pass. Text, color and style are stored in their
        // toString form, textSize must be a whole number ("12" stores 12), and unknown keys are
        // ignored.
        if (propertyKey.equals("textSize"))
            setTextSize(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("textColor"))
            setTextColor(propertyValue.toString());
        else if (propertyKey.equals("textStyle"))
            setTextStyle(propertyValue.toString());
        else if (propertyKey.equals("text"))
            setText(propertyValue.toString());
    }
}
