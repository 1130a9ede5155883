/*
 * Receives the BillingResult of each purchase once it has ended.
 */
package jp.quatenex.common.android.billing;

/**
 * Told how each purchase ended.
 */
public interface BillingListener {
	void onPurchaseResult(BillingResult result);
}
