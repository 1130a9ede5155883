package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;

/**
 * Runs a reservation POST that has already been built and returns a ReservationResult for it;
 * marked deprecated.
 */
@Deprecated
public interface ReservationAPI {
	ReservationResult reservePurchase(HttpPostRequest httpPostRequest);
}
