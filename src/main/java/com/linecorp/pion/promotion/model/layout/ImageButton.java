/*
 * Image button layout component with the shared box properties plus one image string. Its key
 * handling is identical to Image, but Lombok's equals keeps the two types distinct.
 */
package com.linecorp.pion.promotion.model.layout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @ToString
@EqualsAndHashCode(callSuper = true)
public class ImageButton extends Component {
    private String image;

    @Override
    public void checkAndSetProperty(String propertyKey, Object propertyValue) {
        super.checkAndSetProperty(propertyKey, propertyValue);
        if (propertyKey.equals("image"))
            setImage(propertyValue.toString());
    }
}
