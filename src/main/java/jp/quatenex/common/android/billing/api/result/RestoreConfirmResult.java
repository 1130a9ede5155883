/*
 * Holds a restore confirmation reply in public fields.
 */
package jp.quatenex.common.android.billing.api.result;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

/**
 * The billing API server's answer to a restore confirmation, with the state of each product.
 */
public class RestoreConfirmResult {
	public int status;
	public String message;
	public String errorCode;
	public String returnParam;
	public String level;
	public boolean retry;
	/**
	 * Starts empty rather than null, so callers can loop over it when the server listed no
	 * product.
	 */
	public ArrayList<RestoreProduct> products = new ArrayList<RestoreProduct>();

	/**
	 * Only status decides success; retry and errorCode are not consulted.
	 */
	public boolean isSucceed() {
		return status == 0;
	}
}
