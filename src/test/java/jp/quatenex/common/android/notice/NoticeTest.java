/*
 * Covers four parts of the notice library: CustomSimpleHttpClient GET requests, CustomRetryHandler
 * decisions driven by LineNoticeConfig, MarketingEventData parsing, and ImageDownloadTask storing
 * a banner in the notification database. A local HttpServer backs the HTTP parts. Its /notice
 * route echoes the raw query and the User-Agent it received, and /banner.png serves the PNG array.
 * startServer also gives LineNoticeConfig the application context, which storedBanner reads back
 * to open the database.
 */
package jp.quatenex.common.android.notice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import jp.quatenex.common.android.notice.commons.CustomRetryHandler;
import jp.quatenex.common.android.notice.commons.CustomSimpleHttpClient;
import jp.quatenex.common.android.notice.commons.NameValuePair;
import jp.quatenex.common.android.notice.marketing.MarketingEventData;
import jp.quatenex.common.android.notice.notification.ImageDownloadTask;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;
import jp.quatenex.common.android.notice.notification.model.NotificationTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * The banner body, compared byte for byte with what the download stores.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notice", ex -> {
            byte[] out = (ex.getRequestURI().getRawQuery() + "|" + ex.getRequestHeaders().getFirst("User-Agent"))
                    .getBytes(UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/banner.png", ex -> {
            ex.sendResponseHeaders(200, PNG.length);
            ex.getResponseBody().write(PNG);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The context is set through a static setter; storedBanner gets it back through
        // LineNoticeConfig.getContext.
        LineNoticeConfig.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsTheQueryAndUserAgent() throws Exception {
        CustomSimpleHttpClient client = new CustomSimpleHttpClient("NoticeAgent/1.0");
        byte[] body = client.get(base + "/notice?v=1",
                Arrays.asList(new NameValuePair("a", "x y"), new NameValuePair("b", "\u00e9&"))).readAllBytes();

        // The pairs are appended after the URL's own query with &; the space becomes +, é becomes
        // its UTF-8 bytes %C3%A9, and & becomes %26.
        assertEquals("v=1&a=x+y&b=%C3%A9%26|NoticeAgent/1.0", new String(body, UTF_8));
        assertEquals(200, client.getStatusCode());
        client.close();
        // After close, the status code reads -1.
        assertEquals(-1, client.getStatusCode());
    }

    @Test
    public void retryFollowsTheConfig() {
        // UnknownHostException sits in both the whitelist and the blacklist; the asserts below
        // show the blacklist wins.
        LineNoticeConfig.setUseRetryPolicy(true);
        LineNoticeConfig.setRetryCount(2);
        LineNoticeConfig.setExceptionWhitelist(new HashSet<>(Arrays.asList(
                SocketTimeoutException.class, InterruptedIOException.class, UnknownHostException.class)));
        LineNoticeConfig.setExceptionBlacklist(new HashSet<>(Collections.singletonList(UnknownHostException.class)));
        CustomRetryHandler handler = new CustomRetryHandler();

        // With a retry count of 2, execution count 1 is retried and count 2 is not.
        assertTrue(handler.retryRequest(new SocketTimeoutException(), 1));
        assertFalse(handler.retryRequest(new SocketTimeoutException(), 2));
        assertFalse(handler.retryRequest(new UnknownHostException(), 1));
        // A plain IOException is in neither set and is not retried.
        assertFalse(handler.retryRequest(new IOException(), 1));
        LineNoticeConfig.setUseRetryPolicy(false);
        assertFalse(handler.retryRequest(new SocketTimeoutException(), 1));
        // The flag lives in LineNoticeConfig rather than the handler, so it is set back for
        // whatever runs next.
        LineNoticeConfig.setUseRetryPolicy(true);
    }

    @Test
    public void parseToModelFillsTheNotice() throws Exception {
        MarketingEventData data = new MarketingEventData().parseToModel("{\"id\":42,\"revision\":3,"
                + "\"title\":\"Spring sale\",\"open\":1700000000000,\"close\":1700086400000,\"repeat\":true,"
                + "\"targets\":[{\"type\":\"country\",\"value\":\"JP\",\"condition\":\"eq\"}],\"extra\":{\"k\":1}}");

        assertEquals(42, data.id);
        assertEquals(3, data.revision);
        assertEquals("Spring sale", data.title);
        assertEquals(1700000000000L, data.open);
        assertEquals(1700086400000L, data.close);
        assertTrue(data.repeat);
        NotificationTarget target = data.getTargets().get(0);
        assertEquals("country", target.getType());
        assertEquals("JP", target.getValue());
        assertEquals("eq", target.getCondition());
        // reserveMap keeps raw fields as strings: the number 42 becomes "42" and the extra object
        // becomes its JSON text.
        assertEquals("42", data.reserveMap.get("id"));
        assertEquals("{\"k\":1}", data.reserveMap.get("extra"));
    }

    private byte[] storedBanner(String url, long id) {
        // Reads the image stored for one URL and notification id from banner_img; null means no
        // row matched.
        try (NotificationPrefDBHelper helper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
                Cursor c = helper.getReadableDatabase().rawQuery(
                        "SELECT img FROM banner_img WHERE url = ? AND noti_id = ?", new String[] {url, String.valueOf(id)})) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    @Test
    public void imageDownloadStoresTheBanner() throws Exception {
        String url = base + "/banner.png";
        ImageDownloadTask task = new ImageDownloadTask(url, 7);
        task.execute().get();
        // Idling the main looper runs anything the task queued there before the table is read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(PNG, storedBanner(url, 7));

        // An empty URL must leave no stored image.
        ImageDownloadTask empty = new ImageDownloadTask("", 8);
        empty.execute().get();
        ShadowLooper.idleMainLooper();
        assertNull(storedBanner("", 8));
    }
}
