/*
 * Describes one purchase request in public fields; apiParam may be null, and then ParameterUtil
 * sends the product id alone.
 */
package jp.quatenex.common.android.billing;

import java.util.Map;

/**
 * A purchase the game asks for: the store's product id and the game server's parameters
 * (for example "reservationOrderId" and "confirmUrl") that travel with it.
 */
public class PurchaseInfo {
	public String productId;
	public Map<String, String> apiParam;
}
