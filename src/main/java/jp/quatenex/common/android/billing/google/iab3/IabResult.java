/*
 * Wraps one Google Play billing response code; only code 0 counts as success.
 */
package jp.quatenex.common.android.billing.google.iab3;

/**
 * The outcome of an in-app billing operation: Google Play's response code.
 */
public class IabResult {
	// Google Play's BILLING_RESPONSE_RESULT_OK
	private static final int RESULT_OK = 0;

	/**
	 * Set once in the constructor and never changed.
	 */
	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == RESULT_OK;
	}
}
