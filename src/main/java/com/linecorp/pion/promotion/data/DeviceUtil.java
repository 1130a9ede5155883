package com.linecorp.pion.promotion.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.linecorp.pion.promotion.util.PromotionCache;

import java.util.Locale;

/**
 * A class that provides a convenient access to android devices' information.
 *
 */
public class DeviceUtil {

    private static final String TAG = "PION_DeviceUtil";
    private static DeviceUtil instance = null;

    private DeviceUtil() {
    }

    public static DeviceUtil getInstance() {

        if (instance == null) {

            instance = new DeviceUtil();
        }
        return instance;
    }

    /**
     *
     * @return Platform version
     */
    public int getPlatformVersion() {

        return Build.VERSION.SDK_INT;
    }

    /**
     *
     * @return The localization language
     */
    public String getLocaleLang() {

        return Locale.getDefault().getLanguage();
    }

    /**
     *
     * @return The country as defined in ISO 3166-1
     */
    public String getLocalCountry() {

        return Locale.getDefault().getCountry();
    }

    /**
     * Returned as a string so that the MCC and MNC can be joined together.
     *
     * @param context
     * @return MCC concatenate MNC.
     */
    public String getMc(Context context) {

        // Joins the two parsed numbers as text, the MNC padded back to the operator's width, e.g.
        // operator "310260" gives 310 and 260, so "310260", and "23401" gives "23401". A failed
        // lookup gives "00".
        String mnc = Integer.toString(getMnc(context));
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        while (networkOperator != null && mnc.length() < networkOperator.length() - 3) {
            mnc = "0" + mnc;
        }
        return Integer.toString(getMcc(context)) + mnc;
    }

    /**
     *
     * @param context
     * @return Mobile Country Code
     */
    public int getMcc(Context context) {

        int mcc = 0;
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            if (!(TextUtils.isEmpty(networkOperator)) && networkOperator.length() >= 3) {
                // The first three characters are the MCC, the rest the MNC.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
            }
        } catch (Exception ex) {
            Log.w("PION_DeviceUtil", "getMcc exception error message :" + ex.getMessage());
        }
        return mcc;
    }
    
    /**
     *
     * @param context
     * @return Mobile Network Code
     */
    public int getMnc(Context context) {

        int mnc = 0;
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            if (!(TextUtils.isEmpty(networkOperator)) && networkOperator.length() >= 3) {
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
        } catch (Exception ex) {
            Log.w("PION_DeviceUtil", "getMnc exception error message :" + ex.getMessage());
        }
        return mnc;
    }

    /**
     *
     * @return Device model
     */
    public String getDeviceModel() {

        return Build.MODEL;
    }

    /**
     *
     * @return Screen width and Height in pixels.
     */
    public Point getScreenPixels() {

        // Uses system resources, so no Context is needed and the values are the whole display's.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        Point point = new Point(dm.widthPixels, dm.heightPixels);
        return point;
    }

    /**
     *
     * @return The logical density of the display.
     */
    public float getScale() {

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.density;
    }

    /**
     * Get countryCode from SIM, falling back to the configured locale's country.
     *
     * @param context
     * @return country code, or an empty string on failure
     */
    private String getCountryCodeFromSIM(Context context) {

        // Stays empty only if the lookup throws before a value is set.
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            countryCode = tm.getSimCountryIso();

            // A null or empty SIM country falls back to the configuration locale's country.
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = context.getResources().getConfiguration().locale.getCountry();
            }
        } catch (Exception ex) {
            Log.e(TAG, "get country failed");
        }

        return countryCode;
    }
    
    /**
     * Get the country code of the device's current location, try to get from getCountryCodeFromSIM first, 
     * if it is empty then try to get from getGeoCountryCode, if not available then use the default local code.
     * 
     * 
     * Note: the returned value of this method is without any formatting. You might need to transform it into a uppercase string.
     * @param context
     * @return countryCode 
     */
    public String getCountryCode(Context context) {

        String countryCode = getCountryCodeFromSIM(context);

        // An empty string means no country was found, so the next source is tried.
        if("".equals(countryCode)) {
            //get the cached geo country code.
            countryCode = PromotionCache.getInstance().getGeoCountryCode(context, PromotionCache.getInstance().getPhase());
            if("".equals(countryCode)) {
                Locale currentLocale = context.getResources().getConfiguration().locale;
                countryCode = currentLocale.getCountry();
            }
        } 
         
        return countryCode;
    }
}
