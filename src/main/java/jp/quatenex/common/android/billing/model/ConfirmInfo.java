/*
 * ParameterUtil sends nhnOrderId as orderId together with receipt and signature; it does not read
 * url.
 */
package jp.quatenex.common.android.billing.model;

/**
 * What the billing API server needs to confirm a purchase: the order reserved for it and the
 * store's signed receipt.
 */
public class ConfirmInfo {
	public String url;
	public String nhnOrderId;
	/** The store's purchase data (JSON text) */
	public String receipt;
	public String signature;
}
