package com.linecorp.resource;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ResourceDownloaderNativeModule {
  /**
   * Returns "WiFi", a mobile label, or "Undefined". "Undefined" covers no active network and any
   * other transport.
   */
  public static String getActiveNetwork(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    if (activeNetwork == null) {
      return "Undefined";
    }

    switch(activeNetwork.getType()) {
    case ConnectivityManager.TYPE_WIFI:
        return "WiFi";
    case ConnectivityManager.TYPE_MOBILE:
        return ToCarrierName(activeNetwork.getSubtype());
    default:
        return "Undefined";
    }
  }

  /**
   * Maps the mobile subtype code to a coarse label. Several codes share a label, and codes outside
   * 0x00-0x0F fall through to "Undefined".
   */
  private static String ToCarrierName(int dataNetworkType) {
    switch (dataNetworkType) {
    case 0x00000000: return "Undefined";
    case 0x00000001: return "2G";
    case 0x00000002: return "2G";
    case 0x00000003: return "3G";
    case 0x00000004: return "CDMA";
    case 0x00000005: return "CDMA";
    case 0x00000006: return "CDMA";
    case 0x00000007: return "2G";
    case 0x00000008: return "3G";
    case 0x00000009: return "3G";
    case 0x0000000A: return "3G";
    case 0x0000000B: return "2G";
    case 0x0000000C: return "CDMA";
    case 0x0000000D: return "LTE";
    case 0x0000000E: return "3G";
    case 0x0000000F: return "3G";
    }
    return "Undefined";
  }
}
