/*
 * Exercises the billing HTTP classes ConfirmAPIImpl, RestoreConfirmAPIImpl, ErrorLogAPIImpl and
 * ReservationAPIImpl against a local HttpServer. The handler stores the request's Content-Type and
 * body in sentType and sentBody, then answers with the status in code and the text in answer. Each
 * test therefore sets those two fields before a call and inspects the captured request after it.
 * The assertions cover both how requests are encoded and how each answer, failures included,
 * becomes a result object.
 */
package jp.quatenex.common.android.billing.api.request;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingApiTest {
    private HttpServer server;
    private String url;
    /**
     * Defaults to 200 for each test; a test that sets 500 sets it back before its next request.
     */
    private int code = 200;
    /**
     * Must be set before any request, since the handler calls getBytes on it.
     */
    private String answer;
    private String sentType;
    private String sentBody;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            sentType = ex.getRequestHeaders().getFirst("Content-Type");
            sentBody = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            byte[] out = answer.getBytes(UTF_8);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Every call goes to /billing; the context on / answers all paths the same way.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/billing";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The receipt and signature contain characters that must be percent-encoded in the form body.
     */
    private ConfirmResult confirm() {
        ConfirmInfo info = new ConfirmInfo();
        info.url = url;
        info.nhnOrderId = "N1";
        info.receipt = "{\"a\":1}";
        info.signature = "s/g+";
        return new ConfirmAPIImpl().confirmPurchase(info);
    }

    @Test
    public void confirmPurchasePostsTheFormAndReturnsTheAnswer() {
        answer = "{\"status\":5,\"msg\":\"later\",\"errorCode\":\"E5\",\"returnParam\":\"rp\",\"retriable\":true}";
        ConfirmResult result = confirm();

        assertTrue(sentType.startsWith("application/x-www-form-urlencoded"));
        // Fields go in the order orderId, receipt, signature, with nhnOrderId sent as orderId;
        // braces, quotes, colon, slash and plus are all percent-encoded.
        assertEquals("orderId=N1&receipt=%7B%22a%22%3A1%7D&signature=s%2Fg%2B", sentBody);
        assertEquals("N1", result.nhnOrderId);
        assertEquals(5, result.status);
        assertEquals("later", result.message);
        assertEquals("E5", result.errorCode);
        assertEquals("rp", result.returnParam);
        // msg is read into message and retriable into retry, while returnParam and errorCode keep
        // their names.
        assertTrue(result.retry);
    }

    @Test
    public void confirmPurchaseFailures() {
        code = 500;
        answer = "{\"status\":0}";
        // A 500 gives status 92 whatever the body says.
        assertEquals(92, confirm().status);

        code = 200;
        answer = "<html>busy</html>";
        ConfirmResult result = confirm();
        // A body that is not JSON gives 99, and nhnOrderId is still filled from the request.
        assertEquals(99, result.status);
        assertEquals("N1", result.nhnOrderId);
    }

    private RestoreConfirmResult restore() {
        RestoreReceipt receipt = new RestoreReceipt();
        // Each list is sent as a JSON array inside a form field, then percent-encoded.
        receipt.receipts = Arrays.asList("r1", "r2");
        receipt.signatures = Arrays.asList("s1", "s2");
        return new RestoreConfirmAPIImpl().confirmRestore(url, receipt);
    }

    @Test
    public void confirmRestoreReturnsEachProduct() {
        answer = "{\"status\":0,\"products\":[{\"productId\":\"p1\",\"status\":0,\"originalStoreOrderNo\":\"GPA.1\"},"
                + "{\"productId\":\"p2\",\"purchaseState\":1,\"status\":7,\"msg\":\"refunded\"}]}";
        RestoreConfirmResult result = restore();

        assertEquals("receipts=%5B%22r1%22%2C%22r2%22%5D&signatures=%5B%22s1%22%2C%22s2%22%5D", sentBody);
        assertTrue(result.isSucceed());
        assertEquals(2, result.products.size());
        RestoreProduct p1 = result.products.get(0);
        RestoreProduct p2 = result.products.get(1);
        assertEquals("p1", p1.productId);
        assertEquals("GPA.1", p1.originalStoreOrderNo);
        // p1's answer has no purchaseState, so it reads as 0; p2's is 1.
        assertEquals(0, p1.purchaseState);
        assertEquals(0, p1.status);
        assertEquals("p2", p2.productId);
        assertEquals(1, p2.purchaseState);
        assertEquals(7, p2.status);
        assertEquals("refunded", p2.message);
    }

    @Test
    public void confirmRestoreFailures() {
        // A failed status leaves the products unread.
        answer = "{\"status\":3,\"products\":[{\"productId\":\"p1\",\"status\":0}]}";
        RestoreConfirmResult result = restore();
        assertEquals(3, result.status);
        assertTrue(result.products.isEmpty());

        // A product without a status spoils the whole answer.
        answer = "{\"status\":0,\"products\":[{\"productId\":\"p1\"}]}";
        // Status 99, the same code as for a body that is not JSON.
        assertEquals(99, restore().status);
    }

    @Test
    public void sendFailLogIsTrueOnlyForStatusZero() throws Exception {
        PurchaseFailInfo fail = new PurchaseFailInfo();
        fail.nhnOrderId = "N2";
        fail.productId = "gem";
        fail.status = 4;
        fail.message = "canceled";
        ErrorLogAPIImpl api = new ErrorLogAPIImpl();

        answer = "{\"status\":0}";
        // Unlike the form calls, the fail log is sent as a JSON body with packageName and a
        // failList array.
        assertTrue(api.sendFailLog(url, "com.example.game", Collections.singletonList(fail)));
        JSONObject sent = new JSONObject(sentBody);
        assertEquals("com.example.game", sent.getString("packageName"));
        JSONObject item = sent.getJSONArray("failList").getJSONObject(0);
        // Names change on the way out: nhnOrderId is sent as orderId and message as msg.
        assertEquals("N2", item.getString("orderId"));
        assertEquals("gem", item.getString("productId"));
        assertEquals(4, item.getInt("status"));
        assertEquals("canceled", item.getString("msg"));

        answer = "{\"status\":1}";
        assertFalse(api.sendFailLog(url, "com.example.game", Collections.singletonList(fail)));
        answer = "{}";
        // An answer without a status counts as failure, the same as status 1.
        assertFalse(api.sendFailLog(url, "com.example.game", Collections.singletonList(fail)));
    }

    @Test
    public void reservationsReturnOrderIdConfirmUrlAndExtras() throws Exception {
        PurchaseInfo info = new PurchaseInfo();
        info.productId = "gem";
        info.apiParam = Collections.singletonMap("userKey", "u 1");
        answer = "{\"status\":0,\"orderId\":\"R9\",\"extras\":{\"confirmUrl\":\"" + url + "/confirm\",\"count\":3}}";

        ReservationResult byForm = new ReservationAPIImpl().reservePurchase(
                new ReserveRequestByParamList().getHttpRequest(url, info));
        // The form body puts productId first, then the apiParam entries, with the space in u 1
        // encoded as +.
        assertEquals("productId=gem&userKey=u+1", sentBody);
        assertEquals(0, byForm.status);
        assertEquals("R9", byForm.nhnOrderId);
        assertEquals(url + "/confirm", byForm.extras.get("confirmUrl"));
        // Extras come back as strings, so the number 3 reads as "3".
        assertEquals("3", byForm.extras.get("count"));

        answer = "{\"status\":0,\"orderId\":\"R10\"}";
        ReservationResult byJson = new ReservationAPIImpl().reservePurchaseByJson(url, info);
        assertTrue(sentType.startsWith("application/json"));
        JSONObject sent = new JSONObject(sentBody);
        assertEquals("gem", sent.getString("productId"));
        // The JSON request carries the apiParam entries as top-level fields next to productId,
        // with the space kept as it is.
        assertEquals("u 1", sent.getString("userKey"));
        assertEquals("R10", byJson.nhnOrderId);
        // With no extras in the answer the map stays null, not empty.
        assertNull(byJson.extras);
    }

    @Test
    public void reservationFailures() {
        PurchaseInfo info = new PurchaseInfo();
        info.productId = "gem";
        code = 500;
        answer = "{\"status\":0}";
        assertEquals(92, new ReservationAPIImpl().reservePurchaseByJson(url, info).status);

        code = 200;
        answer = "{\"orderId\":\"R1\"}";
        // A 200 answer without a status also gives 92, the same as a 500.
        assertEquals(92, new ReservationAPIImpl().reservePurchaseByJson(url, info).status);
    }
}
