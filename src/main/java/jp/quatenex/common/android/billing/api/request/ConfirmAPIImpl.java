/*
 * Sends a purchase confirmation to the URL carried in the ConfirmInfo and turns the reply into a
 * ConfirmResult keyed by the order id. ParameterUtil builds the form parameters, the inherited
 * executeAPICall posts them and reads the reply, and the JSON body is then copied field by field
 * into the result. A reply that cannot be parsed becomes status 99.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.LinkedHashMap;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlEncodedRequest;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 구매 결과 확인
 */
public class ConfirmAPIImpl extends HttpPostAPICaller implements ConfirmAPI {
	public static BillingLog log = new BillingLog("billing");

	/**
	 * 구매 결과 확인을 위해 Billing API 서버에 전달한다.
	 * 
	 * @param confirmInfo API 서버에 전달하기 위한 정보들
	 */
	@Override
	public ConfirmResult confirmPurchase(ConfirmInfo confirmInfo) {
		log.debug("confirmPurchase url : " + confirmInfo.url);
		
		ConfirmResult payResult = new ConfirmResult(confirmInfo.nhnOrderId);
		LinkedHashMap<String, String> nvsConfirmParam = null;
		// The cast assumes makePurchaseConfirmListParam returns a LinkedHashMap, which keeps the
		// parameters in insertion order; it sits outside the try, so a ClassCastException here is
		// not turned into a status.
		nvsConfirmParam = (LinkedHashMap<String, String>) ParameterUtil.makePurchaseConfirmListParam(confirmInfo);
		try {
			HttpUrlEncodedRequest httpRequest = new HttpUrlEncodedRequest(confirmInfo.url, nvsConfirmParam);
			HttpAPICallResult result = executeAPICall(httpRequest);
			if (result.status == 0 && result.responseBody != null) {
			    final String responseData = result.responseBody;
            	log.debug("confirmPurchase response:" + responseData);
			    
				JSONObject confirmData = null;

				confirmData = new JSONObject(responseData);
				// status is required: if the key is missing or is not an int, getInt throws
				// JSONException and the result becomes status 99; the other fields fall back to an
				// empty string or false.
				payResult.status       = confirmData.getInt("status");
				payResult.message      = confirmData.optString("msg", "");
				payResult.errorCode    = confirmData.optString("errorCode", "");
				payResult.returnParam  = confirmData.optString("returnParam", "");
				payResult.level        = confirmData.optString("level", ""); 
				payResult.retry		   = confirmData.optBoolean("retriable", false);
			}
			else {
				// A missing body is reported as 92; otherwise the non-zero transport status and
				// its message are passed through unchanged.
				if (result.responseBody == null) {
				    payResult.status = 92;
				}
				else {
	                payResult.status    = result.status;
	                payResult.message   = result.message;
				}
			}
		} catch (JSONException e) {
			log.debug("BillingAPI confirmPurchase JSONException", e);
			payResult.status = 99;
			payResult.message = "ClientProtocolException";
		}

		return payResult;
	}
}
