/*
 * Connects an in-app billing setup and purchase flow back to native code, which is identified by
 * the ctx handle. The IabHelper setup listener records whether setup succeeded. If the activity is
 * still alive, it then initializes InAppBilling on the UI thread and registers this class's shop
 * handler under "SHOP_GOOGLE". getBillingListener stores a request id, and the shared billing
 * listener later passes that id to nativeCall with each purchase result. Because a later call
 * overwrites the id, only one outstanding id is tracked at a time. The shop handler builds its
 * reservation result directly from the purchase's apiParam values.
 */
package com.linecorp.trident.interop.billing;

import android.app.Activity;

import java.lang.ref.WeakReference;

import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;

public class TridentBillingDelegateProxy {
    private static final String TAG = "TridentBillingDelegateProxy";

    private final long ctx;
    private final WeakReference<Activity> mActivity;
    /**
     * Stays false until the setup listener reports success; isIabSetupDone only reads this flag.
     */
    private boolean isIabAvailable = false;

    /**
     * Holds the last id given to getBillingListener. It is 0 until then, and the billing listener
     * drops results while it is not positive.
     */
    private long id;

    TridentBillingDelegateProxy(long ctx, Activity activity) {
        this.ctx = ctx;
        this.mActivity = new WeakReference<Activity>(activity);
    }

    public boolean isIabSetupDone() {
        return isIabAvailable;
    }

    public void setIabSetupResult(boolean result, int response) {
        isIabAvailable = result;
    }

    private IabHelper.OnIabSetupFinishedListener iabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            // Both branches record the outcome, so the billing initialization below runs whether
            // setup succeeded or failed.
            if (result.isSuccess()) {
                setIabSetupResult(true, result.getResponse());
            } else {
                setIabSetupResult(false, result.getResponse());
            }

            // The activity is only weakly referenced. If it has already been collected,
            // InAppBilling is never initialized and the shop handler is never registered.
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InAppBilling.initBilling(mActivity.get().getApplicationContext());
                        InAppBilling.setShopServer("SHOP_GOOGLE", getShopApiHandler());
                    }
                });


            }

        }
    };

    public IabHelper.OnIabSetupFinishedListener getIabSetupListener() {
        return iabSetupListener;
    }

    private BillingListener billingListener = new BillingListener() {
        @Override
        public void onPurchaseResult(BillingResult _result) {
            // A result is forwarded only after getBillingListener has set a positive id and the
            // result is non-null. Otherwise nothing reaches native code.
            if (id > 0 && _result != null && mActivity != null) {
                boolean success = false;
                String msg = "";
                int statusCode = 0;
                // On success, native code gets status 0 and an empty message. On failure, the
                // status and message are copied from _result.error.
                if (_result.result) {
                    success = true;
                    nativeCall(ctx, id, success, _result.returnParam, statusCode, msg);
                }
                else {
                    statusCode = _result.error.status;
                    msg = _result.error.statusMessage;
                    nativeCall(ctx, id, success, _result.returnParam, statusCode, msg);
                }

            }
        }
    };

    /**
     * Every call replaces the single shared id and returns the same listener instance. A result
     * arriving after two calls, for example with id 5 and then id 6, is reported with 6.
     */
    public BillingListener getBillingListener(long id) {
        this.id = id;
        return billingListener;
    }

    private BillingShopApiHandler billingShopApiHandler = new BillingShopApiHandler() {
        @Override
        public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {
            // Both values are read by key from apiParam. The reservation always reports status 0
            // and carries the values through unchanged.
            String reservationOrderId = purchaseInfo.apiParam.get("reservationOrderId");
            String confirmUrl = purchaseInfo.apiParam.get("confirmUrl");

            ReservationResult reservationResult = new ReservationResult();
            reservationResult.status = 0;
            reservationResult.nhnOrderId = reservationOrderId;
            reservationResult.confirmUrl = confirmUrl;

            return reservationResult;
        }
    };

    public BillingShopApiHandler getShopApiHandler() {
        return billingShopApiHandler;
    }

    // Native Calls
    private static native void nativeCall(
            long ctx, long id, boolean success, String returnParam, int errCode, String errMsg);
}
