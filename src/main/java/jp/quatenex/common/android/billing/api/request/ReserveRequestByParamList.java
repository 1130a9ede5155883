/*
 * Builds a reservation POST request whose body is URL-encoded form fields, taken from the map that
 * ParameterUtil makes from the PurchaseInfo. It is the form-encoded counterpart of the JSON
 * variant and, like it, only builds the request without sending it.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.Map;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;
import jp.quatenex.common.android.billing.commons.HttpUrlEncodedRequest;

/**
 * 예약 결제 요청을 URL 인코딩 파라메터로 만든다. 현재는 사용하지 않는다.
 */
@Deprecated
public class ReserveRequestByParamList implements ReserveRequest {

    @Override
    public HttpPostRequest getHttpRequest(String postUrl, PurchaseInfo purchaseInfo) {
        Map<String, String> params = ParameterUtil.makeReservationListParam(purchaseInfo);
        HttpUrlEncodedRequest request = new HttpUrlEncodedRequest(postUrl, params);
        return request;
    }

}
