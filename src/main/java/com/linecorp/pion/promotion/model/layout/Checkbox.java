/*
 * Checkbox layout component that adds text styling and separate images for the checked and
 * unchecked states to the shared box properties, filling them one key at a time through
 * checkAndSetProperty.
 */
package com.linecorp.pion.promotion.model.layout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @ToString
@EqualsAndHashCode(callSuper = true)
public class Checkbox extends Component {
    private Integer textSize;
    private String textColor;
    private String textStyle;
    private String checkedImage;
    private String uncheckedImage;

    @Override
    public void checkAndSetProperty(String propertyKey, Object propertyValue) {
        super.checkAndSetProperty(propertyKey, propertyValue);
        // This runs after the superclass pass, so box keys such as width were already handled and
        // fall through here. textSize must parse as a whole number, so "14" works but 14.5 throws
        // NumberFormatException.
        if (propertyKey.equals("textSize"))
            setTextSize(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("textColor"))
            setTextColor(propertyValue.toString());
        else if (propertyKey.equals("textStyle"))
            setTextStyle(propertyValue.toString());
        else if (propertyKey.equals("checkedImage"))
            setCheckedImage(propertyValue.toString());
        else if (propertyKey.equals("uncheckedImage"))
            setUncheckedImage(propertyValue.toString());
    }
}
