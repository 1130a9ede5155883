/*
 * Requests a reservation payment by POSTing a prepared request and mapping the JSON reply into a
 * ReservationResult. reservePurchaseByJson builds a JSON body from a PurchaseInfo and hands it to
 * reservePurchase. reservePurchase waits on HttpUtil.checkApiDelay, calls the inherited
 * executeAPICall, and copies the status, message, error code, order id and extras into the result.
 * A non-zero transport status or a JSON parse failure is reported as 92, and any other exception
 * as 99.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpJsonRequest;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 예약 결제를 수행한다. 현재는 사용하지 않는다.
 */
@Deprecated
public class ReservationAPIImpl extends HttpPostAPICaller implements ReservationAPI {
    public static BillingLog log = new BillingLog("billing");

    // 예약결제 응답 파라메터
    private final String paramReserveStatus         = "status"; // json status parameter
    private final String paramReserveError          = "errorCode";
    private final String paramReserveMsg            = "msg";
    private final String paramReserveOrderId        = "orderId";
    private final String paramReserveExtras         = "extras";
    
    private final int retryMax = 3; // 최대 시도 횟수
    private int retryCount = 0; // 현재 시도 횟수
    
    @Override
    public ReservationResult reservePurchase(HttpPostRequest httpPostRequest) {
        log.debug("reservePurchase start " + httpPostRequest.getTargetUrl());

        HttpUtil.checkApiDelay();
        final ReservationResult reserveResult = new ReservationResult();
        
		HttpAPICallResult result = this.executeAPICall(httpPostRequest);
        try {
        	if (result.status == 0) {
        		// 정상 처리
            	final String responseData = result.responseBody;
            	log.debug("reservePurchase response:" + responseData);
            	
    			JSONObject jobj = new JSONObject(responseData);
    			// getInt throws JSONException when status is absent, which leads to the 92 branch
    			// below. The other keys default to an empty string, and a missing or non-object
    			// extras gives a null map.
    			reserveResult.status    = jobj.getInt(paramReserveStatus);
    			reserveResult.message   = jobj.optString(paramReserveMsg, "");
    			reserveResult.errorCode = jobj.optString(paramReserveError, "");
    			reserveResult.nhnOrderId = jobj.optString(paramReserveOrderId, "");
    			reserveResult.extras    = getMapFromJson(jobj.optJSONObject(paramReserveExtras));
        	} else {
                // The transport status and message from executeAPICall are replaced, so callers
                // see 92 alike for HTTP errors, exhausted read retries (91) and connection setup
                // failures.
                reserveResult.status    = 92;
                reserveResult.message   = "response Entity error";
            }

        } catch (JSONException e) {
        	// JSONException의 경우 응답 실패 이슈
        	log.debug("BillingAPI reservePurchase JSONException");
        	
            reserveResult.status    = 92;
            reserveResult.message   = "JSONException";

        } catch (Exception e) {
        	// 그 외의 Exception은 내부 에러로 판단
        	log.debug("BillingAPI reservePurchase Exception");
        	
        	// Covers anything other than JSONException thrown while reading the response, so such
        	// failures return status 99 instead of propagating.
        	reserveResult.status    = 99;
            reserveResult.message   = "Exception";
        }
        
        return reserveResult;
	}

    /**
     * 구매 정보를 JSON으로 만들어 예약 결제를 요청한다.
     */
	public ReservationResult reservePurchaseByJson(String postUrl, PurchaseInfo purchaseInfo) {
		log.debug("reservePurchaseByJson url : " + postUrl);
		
		JSONObject jobj = ParameterUtil.makeReservationJSonParam(purchaseInfo);
		HttpJsonRequest request = new HttpJsonRequest(postUrl, jobj);
		return reservePurchase(request);
	}

	/**
	 * Copies each top-level key of the extras object into a String map, converting every value
	 * with optString, so numbers or nested objects arrive as their string form; for example
	 * {"a":1} gives a→"1". A null input yields null rather than an empty map.
	 */
	private static Map<String, String> getMapFromJson(JSONObject jobj) {
		if (jobj == null)
			return null;
		
		String key = null;
		String val = null;
		Iterator<String> iterKey = jobj.keys();
	
		Map<String, String> extras = new HashMap<String, String>();
		while(iterKey.hasNext()) {
			key = iterKey.next();
			val = jobj.optString(key);
			extras.put(key, val);
		}
		return extras;
	}
}
