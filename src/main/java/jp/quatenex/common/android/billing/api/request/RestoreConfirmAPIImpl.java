/*
 * Confirms a restore receipt with the billing server and collects the outcome for each product.
 * ParameterUtil turns the RestoreReceipt into form parameters, the inherited executeAPICall posts
 * them, and the JSON reply fills a RestoreConfirmResult. The products array is parsed by
 * getProductArray only when that result reports success. Any JSON problem, including one inside a
 * product entry, yields status 99.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlEncodedRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreConfirmAPIImpl extends HttpPostAPICaller implements RestoreConfirmAPI {

	public static BillingLog log = new BillingLog("billing");
	
	@Override
	public RestoreConfirmResult confirmRestore(String url, RestoreReceipt restoreReceipt) {
		log.debug("confirmRestore url : " + url);
		
		RestoreConfirmResult result = new RestoreConfirmResult();
		LinkedHashMap<String, String> params = null;
		
		// The cast assumes makeRestoreConfirmListParam returns a LinkedHashMap, which keeps the
		// parameter order; it runs before the try, so a ClassCastException is not turned into a
		// status.
		params = (LinkedHashMap<String, String>) ParameterUtil.makeRestoreConfirmListParam(restoreReceipt);
		try {
			HttpUrlEncodedRequest httpRequest = new HttpUrlEncodedRequest(url, params);
			HttpAPICallResult apiResult = executeAPICall(httpRequest);
			if (apiResult.status == 0 && apiResult.responseBody != null) {
            	final String responseData = apiResult.responseBody;
            	log.debug("confirmRestore response:" + responseData);
            	
				JSONObject data = new JSONObject(responseData);
				result.status       = data.getInt("status");
				result.message      = data.optString("msg", "");
				result.errorCode    = data.optString("errorCode", "");
				result.returnParam  = data.optString("returnParam", "");
				result.level        = data.optString("level", ""); 
				result.retry		= data.optBoolean("retriable", false);
				
				// isSucceed depends on the fields assigned just above, so those assignments must
				// come first; on failure, products is never assigned here.
				if (result.isSucceed()) {
					JSONArray products = data.optJSONArray("products");
					result.products = getProductArray(products);
				}
			} else {
				// A missing body becomes 92; otherwise the non-zero transport status and its
				// message are passed through.
				if (apiResult.responseBody == null) {
					result.status = 92;
				} else {
	                result.status    = apiResult.status;
	                result.message   = apiResult.message;
				}
			}
		} catch (JSONException e) {
			log.debug("BillingAPI confirmRestore JSONException", e);
			result.status = 99;
			result.message = "ClientProtocolException";
		}
		return result;
	}
	
	/**
	 * Returns an empty list for a null array. productId and status are required in each element,
	 * so a missing one throws JSONException out to confirmRestore and products stays unassigned.
	 * originalStoreOrderNo and msg default to an empty string, and purchaseState defaults to 0.
	 */
	private ArrayList<RestoreProduct> getProductArray(JSONArray cArray) throws JSONException {
		ArrayList<RestoreProduct> products = new ArrayList<RestoreProduct>();
        if (cArray != null) {
            int count = cArray.length();
            log.debug("getProductArray count:" + count);
            for (int i = 0; i < count; i++) {
            	RestoreProduct product = new RestoreProduct();
                JSONObject jElement = cArray.getJSONObject(i);
                product.originalStoreOrderNo = jElement.optString("originalStoreOrderNo");
                product.purchaseState = jElement.optInt("purchaseState");
                product.productId = jElement.getString("productId");
                product.status = jElement.getInt("status");
                product.message = jElement.optString("msg");
                products.add(product);
            }
        }

        return products;
	}

}
