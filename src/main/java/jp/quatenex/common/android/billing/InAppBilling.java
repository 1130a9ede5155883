/*
 * Keeps the billing library's global state in static fields, guarded by the class lock.
 */
package jp.quatenex.common.android.billing;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The billing library's entry point. It keeps the application context and, by shop name (for
 * example "SHOP_GOOGLE"), the handler that reserves purchases for that shop.
 */
public class InAppBilling {
	private static Context context;
	private static final Map<String, BillingShopApiHandler> shopServers = new HashMap<String, BillingShopApiHandler>();

	public static synchronized void initBilling(Context context) {
		// Only the application context is stored, so the static field never holds an activity; a
		// later call replaces it.
		InAppBilling.context = context.getApplicationContext();
	}

	/**
	 * A later handler for the same shop replaces the earlier one.
	 */
	public static synchronized void setShopServer(String shop, BillingShopApiHandler handler) {
		// Shops are matched by their exact string, so "SHOP_GOOGLE" and "shop_google" are two
		// entries.
		shopServers.put(shop, handler);
	}
}
