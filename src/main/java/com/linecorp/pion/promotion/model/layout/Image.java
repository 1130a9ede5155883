/*
 * Image layout component made of the shared box properties plus one image string, which is set
 * after the superclass handles the box keys.
 */
package com.linecorp.pion.promotion.model.layout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @ToString
@EqualsAndHashCode(callSuper = true)
public class Image extends Component {
    private String image;

    @Override
    public void checkAndSetProperty(String propertyKey, Object propertyValue) {
        super.checkAndSetProperty(propertyKey, propertyValue);
        if (propertyKey.equals("image"))
            setImage(propertyValue.toString());
    }
}
