/*
 * Holds the notice library's settings in static fields, so every caller in the process reads and
 * changes one shared copy. Each getter returns the stored value or object itself, and each setter
 * replaces it with no range or null check, so a negative retry count or a null set is kept as
 * given. Retrying is governed together by the on/off flag, the count and the two exception-class
 * sets. getContext returns null until setContext has run.
 */
package jp.quatenex.common.android.notice;

import android.content.Context;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLException;

/**
 * Settings of the notice library, and the application context that the notice core sets.
 */
public class LineNoticeConfig {

    /**
     * Static, so once set it lives as long as the process and is shared by every user of the
     * library.
     */
    private static Context context;

    private static boolean debug = false;

    private static int connectionTimeout = 20000;

    private static boolean useRetryPolicy = true;

    private static int retryCount = 3;

    // Exact exception classes that may be retried, and ones that never are.
    private static Set<Class<? extends IOException>> exceptionWhitelist = new HashSet<Class<? extends IOException>>(
            Arrays.<Class<? extends IOException>>asList(SocketTimeoutException.class, ConnectException.class));

    private static Set<Class<? extends IOException>> exceptionBlacklist = new HashSet<Class<? extends IOException>>(
            Arrays.<Class<? extends IOException>>asList(UnknownHostException.class, SSLException.class));

    public static Context getContext() {
        return context;
    }

    /**
     * Keeps the application context, never an activity.
     */
    public static void setContext(Context context) {
        // A null argument throws NullPointerException here, before anything is stored.
        LineNoticeConfig.context = context.getApplicationContext();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        LineNoticeConfig.debug = debug;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        LineNoticeConfig.connectionTimeout = connectionTimeout;
    }

    public static boolean isUseRetryPolicy() {
        return useRetryPolicy;
    }

    public static void setUseRetryPolicy(boolean useRetryPolicy) {
        LineNoticeConfig.useRetryPolicy = useRetryPolicy;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(int retryCount) {
        LineNoticeConfig.retryCount = retryCount;
    }

    public static Set<Class<? extends IOException>> getExceptionWhitelist() {
        // Returns the live set, not a copy, so adding a class through it changes what every later
        // reader sees.
        return exceptionWhitelist;
    }

    public static void setExceptionWhitelist(Set<Class<? extends IOException>> exceptionWhitelist) {
        // Keeps the caller's set by reference, so later edits the caller makes to it show through
        // here.
        LineNoticeConfig.exceptionWhitelist = exceptionWhitelist;
    }

    public static Set<Class<? extends IOException>> getExceptionBlacklist() {
        return exceptionBlacklist;
    }

    public static void setExceptionBlacklist(Set<Class<? extends IOException>> exceptionBlacklist) {
        LineNoticeConfig.exceptionBlacklist = exceptionBlacklist;
    }
}
