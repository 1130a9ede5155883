/*
 * Groups the parts of one layout in fields that stay null until set; Lombok @Data generates their
 * getters and setters.
 */
package com.linecorp.pion.promotion.model.layout;

import lombok.Data;

/**
 * The generated equals and hashCode use all eleven fields, so two layouts are equal only when
 * every part is equal.
 */
@Data
public class Layout {
    private Container window;
    private Checkbox showCheckbox;
    private Container root;
    private Container webView;
    private Container header;
    private Container footer;
    private ImageButton backButton;
    private ImageButton closeButton;
    private ImageButton goButton;
    private Label titleLabel;
    private Image titleImage;
}
