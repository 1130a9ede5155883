/*
 * Container layout component that adds a border, a corner radius and a background color or image
 * to the shared box properties.
 */
package com.linecorp.pion.promotion.model.layout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @ToString
@EqualsAndHashCode(callSuper = true)
public class Container extends Component {
    private String borderColor;
    /**
     * border and cornerRadius start at zero like the inherited sizes, while the color and image
     * fields stay null until set.
     */
    private Integer border = 0;
    private Integer cornerRadius = 0;
    private String backgroundColor;
    private String backgroundImage;

    @Override
    public void checkAndSetProperty(String propertyKey, Object propertyValue) {
        super.checkAndSetProperty(propertyKey, propertyValue);
        // Keys handled neither here nor in the superclass are ignored. border and cornerRadius
        // need whole-number text, just like the inherited numeric keys.
        if (propertyKey.equals("backgroundColor"))
            setBackgroundColor(propertyValue.toString());
        else if (propertyKey.equals("backgroundImage"))
            setBackgroundImage(propertyValue.toString());
        else if (propertyKey.equals("cornerRadius"))
            setCornerRadius(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("border"))
            setBorder(Integer.valueOf(propertyValue.toString()));
        else if (propertyKey.equals("borderColor"))
            setBorderColor(propertyValue.toString());
    }
}
