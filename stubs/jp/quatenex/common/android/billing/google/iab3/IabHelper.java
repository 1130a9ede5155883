// Stand-in for Google Play billing: the billing library's helper over Google Play's in-app billing
// service, which is not here. Setup finds no billing service and reports it unavailable, so nothing
// is ever bought.
package jp.quatenex.common.android.billing.google.iab3;

import android.content.Context;

public class IabHelper {
    /** Google Play's response when the device has no billing service. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
}
