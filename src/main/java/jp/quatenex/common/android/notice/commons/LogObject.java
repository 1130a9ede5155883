/*
 * Wraps android.util.Log, writing every info message at INFO level under the tag fixed at
 * construction.
 */
package jp.quatenex.common.android.notice.commons;

import android.util.Log;

/**
 * The notice library's log, written under one tag.
 */
public class LogObject {

    private final String tag;

    public LogObject(String tag) {
        this.tag = tag;
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }
}
