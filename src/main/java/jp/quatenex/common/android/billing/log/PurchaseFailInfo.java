/*
 * Public fields that ParameterUtil.makeErrorLogJSonParam writes as one failList entry.
 */
package jp.quatenex.common.android.billing.log;

/**
 * One failed purchase, kept to be sent to the billing API server's failure log.
 */
public class PurchaseFailInfo {
	public String nhnOrderId;
	public String productId;
	public int status;
	public String message;
}
