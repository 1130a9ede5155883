/*
 * Plain holder for one restored product's fields, public and unchecked, each zero or null until
 * assigned.
 */
package jp.quatenex.common.android.billing.restore.model;

/**
 * One restored product as the billing API server reports it.
 */
public class RestoreProduct {
	public String originalStoreOrderNo;
	public int purchaseState;
	public String productId;
	public int status;
	public String message;
}
