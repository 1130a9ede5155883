package com.linecorp.pion.promotion.model;

import com.linecorp.pion.promotion.model.layout.Layout;

/**
 * Layout of the board frames (BOARD and FULL_BOARD).
 */
public class Board extends Layout {
}
