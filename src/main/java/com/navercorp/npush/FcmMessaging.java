/*
 * Static entry points that pass registration, unregistration and device-id lookup to
 * FcmInstanceHelper. Register and unregister work in the background and return before the token
 * work finishes.
 */
package com.navercorp.npush;

import android.content.Context;

import com.navercorp.npush.fcm.FcmInstanceHelper;

public class FcmMessaging {

    /**
     * Register push service
     *
     * @remark async
     */
    public static void register(Context context, String senderId) {
        FcmInstanceHelper.getFcmTokenInBackground(context, senderId);
    }

    /**
     * Stop receiving remote.
     */
    public static void unregister(Context context) {
        FcmInstanceHelper.deleteFcmTokeInBackground(context);
    }

    /**
     * Retrieve registration id. (device-id)
     */
    public static String getDeviceId(Context context) {
        return FcmInstanceHelper.getFcmRegistrationId(context);
    }
    
}
