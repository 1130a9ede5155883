/*
 * Shared constants: the log tag, the app id used as channel id and fallback URI scheme, the base
 * activity name, notification keys, size units and network type labels.
 */
package com.linecorp.LGBB3;

final public class LGPJRConstants {
    public static final String LOG_TAG = "Unity";
    public static final String APP_ID = "LGBB3";

    public static final String BASE_ACTIVITY_NAME = "com.linecorp.trident.unity.TridentUnityPlayerActivity";

    public static String NOTIFICATION_ID = "notification_id";
    public static String NOTIFICATION = "notification";
    public static String ALARM_TIME = "AlarmTime";

    /**
     * Both products fit in an int, 1073741824 and 1048576; GIGABYTES is widened to double so
     * divisions by it keep fractions.
     */
    public static double GIGABYTES = (1024 * 1024 * 1024);
    public static long MEGABYTE = (1024 * 1024);

    public static String NETWORK_TYPE_WIFI = "WIFI";
    public static String NETWORK_TYPE_UNDEFINED = "Undefined";
    public static String NETWORK_TYPE_NO = "NO";
    public static String NETWORK_TYPE_CELLURE = "MOBILE";
    public static String NETWORK_TYPE_CELLURE_3G = "3G";
    public static String NETWORK_TYPE_CELLURE_2G = "2G";
    public static String NETWORK_TYPE_CELLURE_CDMA = "CDMA";
    public static String NETWORK_TYPE_CELLURE_LTE = "LTE";
}
