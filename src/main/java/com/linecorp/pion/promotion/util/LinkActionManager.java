/*
 * Constants for link hosts, query keys, a scheme and permitted schemes, plus helpers that read a
 * URL query parameter and launch a URL as an ACTION_VIEW activity.
 */
package com.linecorp.pion.promotion.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class LinkActionManager {

    private static final String TAG = "PION_LinkActionManager";

    public static final String HOST_APPLINK = "applink";
    public static final String HOST_LINK = "link";
    public static final String HOST_TEMPLATELINK = "templatelink";
    public static final String HOST_VIDEOLINK = "videolink";
    public static final String HOST_CLOSE = "close";

    public static final String LINE_SCHEME = "line3rdp";

    public static final String TEMPLATE_ID = "templateId";
    public static final String FRAME_TYPE = "frameType";
    public static final String CHANNEL = "channel";
    public static final String FRAME = "frame";
    public static final String GOOGLEPLAY_URL = "googleplayUrl";
    public static final String ANDROID_SCHEME = "androidScheme";
    public static final String CLOSE_AFTERLAUNCH = "closeAfterLaunch";
    public static final String CLOSE_CURRENTWINDOW = "closeCurrentWindow";

    public static final List<String> ALLOW_SCHEMES = Arrays.asList("http", "https", "ftp", "mailto", "file", "data", "irc", "about");

    /**
     * getQueryParameter returns the first decoded value or null if the key is absent. It throws
     * UnsupportedOperationException for opaque URIs such as mailto:x.
     */
    public static String getQueryValue(String url, String key) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(key);
    }

    public static String getQueryValue(Uri uri, String key) {
        return uri.getQueryParameter(key);
    }


    public static void openDeeplink(Context context, String url) throws Exception {
        Intent in = new Intent();
        Uri uri = Uri.parse(url);
        in.setData(uri);
        in.setAction(Intent.ACTION_VIEW);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity, if it is
        // in the task, instead of stacking a new one.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The activity is started by sending this PendingIntent with request code 1001. send()
        // throws CanceledException if the intent was cancelled, and the throws clause passes it to
        // the caller.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                1001,
                in,
                PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntent.send();
    }
}
