/*
 * Hands the package name a user picked, with the native context handle given at construction, to
 * native code through nativeOnSelect.
 */
package com.linecorp.pion.share.os;

public class SelectAppDelegateProxy implements SelectAppCallback {
    private final long ctx;

    public SelectAppDelegateProxy(final long ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onSelect(String appName) {
        nativeOnSelect(ctx, appName);
    }

    private static native void nativeOnSelect(long ctx, String appName);
}
