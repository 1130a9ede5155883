/*
 * Builds a reservation POST request whose body is the JSON that ParameterUtil produces from the
 * PurchaseInfo, and returns it as an HttpJsonRequest under the common HttpPostRequest type. The
 * request is only built here; sending it is up to the caller.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.HttpJsonRequest;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;

import org.json.JSONObject;

/**
 * 예약 결제 요청을 JSON 파라메터로 만든다. 현재는 사용하지 않는다.
 */
@Deprecated
public class ReserveRequestByParamJson implements ReserveRequest {

    @Override
    public HttpPostRequest getHttpRequest(String postUrl, PurchaseInfo purchaseInfo) {
        JSONObject jobj = ParameterUtil.makeReservationJSonParam(purchaseInfo);
        HttpJsonRequest request = new HttpJsonRequest(postUrl, jobj);
        return request;
    }

}
