/*
 * Holds the promotion SDK's shared constants. The platform version is read from the Android build
 * once, when the class loads. The enums choose a server phase, an app orientation, a frame to show
 * a promotion in and a template type, and other classes switch on these names.
 */
package com.linecorp.pion.promotion;

import android.os.Build;

/**
 * Constants of the promotion SDK: server phases, screen orientation, frame and template types.
 */
public class Promotion {
    /**
     * The Android release the SDK runs on, sent to the VIP selector as the platform version.
     */
    public static final String ANDROID_PLATFORM_VERSION = Build.VERSION.RELEASE;

    /**
     * Server phase; ServerInfo picks each host by it. Unity passes the constant name.
     */
    public enum Phase {
        ALPHA, BETA, SANDBOX, STAGING, RELEASE
    }

    /**
     * The app's orientation as the inspect reply gives it, upper-cased.
     */
    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    /**
     * The frame a promotion window is shown in; each has its own layout per orientation.
     */
    public enum FrameType {
        BOARD, POSTER, FULL_BOARD
    }

    /**
     * Template type of a promotion; a banner list without a frame type is shown as a board.
     */
    public enum TemplateType {
        BANNER_LIST
    }
}
