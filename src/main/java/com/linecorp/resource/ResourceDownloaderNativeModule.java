/*
 * Maps the device's active network to a coarse label. It returns "WiFi" for Wi-Fi and a technology
 * label for mobile data. It returns "Undefined" when there is no active network or the type or
 * subtype is not listed.
 */
package com.linecorp.resource;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ResourceDownloaderNativeModule {
  public static String getActiveNetwork(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // getActiveNetworkInfo returns null when no network is active, which gives the "Undefined"
    // fallback.
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    if (activeNetwork == null) {
      return "Undefined";
    }

    switch(activeNetwork.getType()) {
    case ConnectivityManager.TYPE_WIFI:
        return "WiFi";
    case ConnectivityManager.TYPE_MOBILE:
        // For mobile connections the label comes from the subtype, a TelephonyManager network type
        // constant.
        return ToCarrierName(activeNetwork.getSubtype());
    default:
        return "Undefined";
    }
  }

  /**
   * Groups mobile subtypes into the labels "2G", "3G", "CDMA" and "LTE". For example, HSPAP gives
   * "3G", the EVDO variants give "CDMA", and 1xRTT gives "2G".
   */
  private static String ToCarrierName(int dataNetworkType) {
    switch (dataNetworkType) {
    case TelephonyManager.NETWORK_TYPE_UNKNOWN: return "Undefined";
    case TelephonyManager.NETWORK_TYPE_GPRS: return "2G";
    case TelephonyManager.NETWORK_TYPE_EDGE: return "2G";
    case TelephonyManager.NETWORK_TYPE_UMTS: return "3G";
    case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
    case TelephonyManager.NETWORK_TYPE_EVDO_0: return "CDMA";
    case TelephonyManager.NETWORK_TYPE_EVDO_A: return "CDMA";
    case TelephonyManager.NETWORK_TYPE_1xRTT: return "2G";
    case TelephonyManager.NETWORK_TYPE_HSDPA: return "3G";
    case TelephonyManager.NETWORK_TYPE_HSUPA: return "3G";
    case TelephonyManager.NETWORK_TYPE_HSPA: return "3G";
    case TelephonyManager.NETWORK_TYPE_IDEN: return "2G";
    case TelephonyManager.NETWORK_TYPE_EVDO_B: return "CDMA";
    case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
    case TelephonyManager.NETWORK_TYPE_EHRPD: return "3G";
    case TelephonyManager.NETWORK_TYPE_HSPAP: return "3G";
    }
    // Any subtype not matched by a case falls back to "Undefined".
    return "Undefined";
  }
}
