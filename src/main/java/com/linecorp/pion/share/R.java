package com.linecorp.pion.share;

public final class R {

    public static final class string {
        public static final int share_title = 0x7f0d0060;
    }
}
