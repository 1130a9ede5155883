/*
 * Posts a batch of purchase-failure records as one JSON text body and reports whether the server
 * accepted them. ParameterUtil builds the JSON from the package name and the list, and
 * executeAPICall does the POST. The method returns true only when the transport status is 0 and
 * the JSON status is also 0.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.List;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpTextRequest;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;

import org.json.JSONObject;

/**
 * 
 * 구매 실패 로그 전송 API
 */

public class ErrorLogAPIImpl extends HttpPostAPICaller {
	public static BillingLog log = new BillingLog("billing");
	
	/**
	 * 구매 실패 로그를 전송한다.
	 * 
	 * @return 서버 응답의 status가 0이면 true
	 */
	public boolean sendFailLog(String postUrl, String packageName, List<PurchaseFailInfo> purchaseFailInfoList) {
		log.debug("sendFailLog url : " + postUrl);
		
		boolean result = false;
		
		JSONObject jobj = ParameterUtil.makeErrorLogJSonParam(packageName, purchaseFailInfoList);
		HttpTextRequest request = new HttpTextRequest(postUrl, jobj.toString());
		HttpAPICallResult apiResult = executeAPICall(request);
		// Any exception while parsing, such as a non-JSON body or an absent status key, is logged
		// and leaves the result false rather than propagating.
		try {
            if (apiResult.status == 0) {
            	final String responseData = apiResult.responseBody;
            	log.debug("sendFailLog response:" + responseData);
                
    			JSONObject data = new JSONObject(responseData);
    			int status = 0;
    			status = data.getInt("status");
    			if (status == 0) {
    				result = true;
    			}
            } else {
				log.debug("sendFailLog response null");
            }
		} catch (Exception e) {
			log.debug("ErrorLogAPIImpl Exception", e);
		}
		return result;
	}
}
