package com.linecorp.pion.promotion.model;

import com.linecorp.pion.promotion.model.layout.Layout;

/**
 * Layout of the poster frame.
 */
public class Poster extends Layout {
}
