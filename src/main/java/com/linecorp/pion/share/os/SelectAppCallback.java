/*
 * Reports which app the user chose when sharing through the system chooser.
 */
package com.linecorp.pion.share.os;

/**
 * Told the package name of the app the user picked in the share chooser (null when the chooser
 * did not report one).
 */
public interface SelectAppCallback {
    void onSelect(String appName);
}
