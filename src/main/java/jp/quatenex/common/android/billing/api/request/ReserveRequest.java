/*
 * Turns a purchase into a POST addressed to postUrl, which a ReservationAPI can run; marked
 * deprecated.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;

/**
 * Builds the reservation request for a purchase; the caller executes it.
 */
@Deprecated
public interface ReserveRequest {
	HttpPostRequest getHttpRequest(String postUrl, PurchaseInfo purchaseInfo);
}
