/*
 * Holds a confirmation reply in public fields; the constructor sets only the order id.
 */
package jp.quatenex.common.android.billing.model;

/**
 * The billing API server's answer to a purchase confirmation. status 0 is success; retry tells
 * whether the confirmation may be sent again.
 */
public class ConfirmResult {
	public String nhnOrderId;
	public int status;
	public String message;
	public String errorCode;
	public String returnParam;
	public String level;
	public boolean retry;

	/**
	 * Until the fields are filled in, status is 0, retry is false and the strings are null.
	 */
	public ConfirmResult(String nhnOrderId) {
		this.nhnOrderId = nhnOrderId;
	}
}
