/*
 * Exercises the promotion SDK through PromotionBridge, the calls the game makes, against the
 * GameServers server that PromotionSdk starts. Tests read requests from GameServers.received by
 * path and the game's answers through toGame and lastToGame. Stored values come from
 * PromotionCache and DBManager. Initialize ties it together: it asks the config selector unless a
 * fresh answer is cached, posts tracking tokens queued before it and acks a stored or organic
 * link. It then answers the game with success or an error code.
 */
package com.linecorp.pion.promotion.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.linecorp.LGBB3.LGBB3MainActivity;
import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.data.DeviceUtil;
import com.linecorp.pion.promotion.database.DBManager;
import com.linecorp.pion.promotion.model.PromotionTrigger;
import com.linecorp.pion.promotion.util.PromotionAdvertisingId;
import com.linecorp.pion.promotion.util.PromotionCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import serverstub.GameServers;
import serverstub.GameServers.Request;

@RunWith(RobolectricTestRunner.class)
public class PromotionBridgeTest extends PromotionSdk {
    /**
     * LOG receives tracking tokens and ACK receives link acks for app1; both are request paths
     * matched in GameServers.received.
     */
    private static final String LOG = "/promotion-channel/v3.0/log";
    private static final String ACK = "/tracking/v1.0/deeplink/ack/app1";
    /**
     * The path segment that follows this prefix, such as L9 or L7, becomes the tracking link id.
     */
    private static final String CLICK = "https://tracking-sandbox.example/tracking/v1.0/link/a1/";

    @Test
    public void initializeAsksTheSelectorCachesItsAnswerAndPostsTokens() throws Exception {
        PromotionCache cache = PromotionCache.getInstance();
        cache.setCountryCode(app, "JP", Promotion.Phase.SANDBOX);
        // A token sent before initialize is held: the server sees nothing until initialize
        // succeeds.
        PromotionBridge.sendTrackingToken("early");
        assertTrue(GameServers.received.isEmpty());

        initialize("app1", "user1");
        // The success message carries initialize's last argument, 7, as the value of key.
        assertEquals("{\"key\":7}", toGame(SUCCESS).get(0));
        Request selector = GameServers.received("/core/v1/config/PROMOTION_CHANNEL").get(0);
        assertEquals("config-sandbox.example", selector.host);
        // The User-Agent joins SDK name and version with the app id, app version 1.0, android, the
        // OS release, the model, a store name, an empty field, the country code JP set above and
        // the user key.
        assertEquals("Promotion/1.4.16 (app1;1.0;android;" + Build.VERSION.RELEASE + ";" + Build.MODEL
                + ";googleplay;;JP;user1)", selector.header("User-Agent"));
        // The selector's answer is cached per phase; afterwards the cached country code is the
        // device's own, not necessarily the JP set above.
        assertEquals("config-sandbox.example", cache.getPromotionDomain(app, Promotion.Phase.SANDBOX));
        assertEquals("F;jp", cache.getVipRegion(app, Promotion.Phase.SANDBOX));
        assertEquals("JP", cache.getGeoCountryCode(app, Promotion.Phase.SANDBOX));
        assertEquals(DeviceUtil.getInstance().getCountryCode(app), cache.getCountryCode(app, Promotion.Phase.SANDBOX));

        PromotionBridge.sendTrackingToken("late");
        // Both tokens reach the log path in order: the early one flushed by initialize, the late
        // one posted at once.
        await(() -> GameServers.received(LOG).size() == 2);
        List<Request> logs = GameServers.received(LOG);
        assertEquals("early", logs.get(0).header("X-LGP-Tracking-Token"));
        assertEquals("late", logs.get(1).header("X-LGP-Tracking-Token"));
        // Posts go to the domain taken from the selector's answer, not to a fixed host.
        assertEquals("config-sandbox.example", logs.get(1).host);
        assertEquals("app1", logs.get(1).header("X-LINEGame-AppId"));
        assertEquals("user1", new JSONObject(logs.get(1).body).getString("userKey"));
        // Waiting for the ack and then counting again shows that the early token was posted only
        // once.
        await(() -> !GameServers.received(ACK).isEmpty());
        assertEquals(2, GameServers.received(LOG).size());
    }

    @Test
    public void initializeWithTheSelectorsAnswerStillCachedSucceedsWithoutAskingIt() throws Exception {
        // The time is stored in seconds; a value of now counts as fresh, so initialize uses the
        // cached answer and sends nothing under /core/.
        PromotionCache.getInstance().setVipResponseTime(app, System.currentTimeMillis() / 1000, Promotion.Phase.SANDBOX);
        PromotionBridge.sendTrackingToken("early");
        initialize("app1", "user1");
        assertEquals("{\"key\":7}", toGame(SUCCESS).get(0));
        assertTrue(GameServers.received("/core/").isEmpty());
        await(() -> GameServers.received(LOG).size() == 1);
        assertEquals("early", GameServers.received(LOG).get(0).header("X-LGP-Tracking-Token"));
    }

    @Test
    public void mobileCodeKeepsTheNetworkCodesLeadingZero() {
        // In operator code 23401 the network part 01 starts with a zero, which the result must
        // keep.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("23401");
        assertEquals("23401", DeviceUtil.getInstance().getMc(app));
    }

    @Test
    public void advertisingIdIsReadAfterAConnectionThatCameLate() throws Exception {
        // Transaction 1 answers the string ad-1; every other transaction answers the int 1.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 1) reply.writeString("ad-1"); else reply.writeInt(1);
                return true;
            }
        };
        // Binding to this component name yields the binder above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.google.android.gms", "Ads"), service);
        List<Object> read = new ArrayList<>();
        PromotionAdvertisingId.getASIdentifierEnabledAsyc(app, read::add);
        Thread.sleep(1500); // the enabled read stops waiting (500 ms) before the connection arrives
        await(() -> read.size() == 1);
        PromotionAdvertisingId.getASIdentifierAsyc(app, read::add);
        await(() -> read.size() == 2);
        PromotionAdvertisingId.getASIdentifierAsyc(app, read::add);
        await(() -> read.size() == 3);
        // The enabled read gave up before the connection came and reports false; both id reads
        // then get ad-1 from it.
        assertEquals(List.of(false, "ad-1", "ad-1"), read);
    }

    @Test
    public void badInputAndServerErrorsReachTheGameAsAnswers() throws Exception {
        // An empty first argument is rejected with -1002 on sendTriggerErrorMessage.
        PromotionBridge.triggerChannel("", "en", 3);
        assertEquals(-1002, lastToGame("sendTriggerErrorMessage").getInt("code"));
        // Malformed JSON such as { comes back as an answer with success false, not as an
        // exception.
        assertFalse(new JSONObject(PromotionBridge.registerUIConfiguration("{")).getBoolean("success"));

        // An empty user key fails with -1002, which is also logged to /_store with the error code
        // as a string and the app id.
        initialize("app1", "");
        assertEquals(-1002, lastToGame(ERROR).getInt("code"));
        await(() -> !GameServers.received("/_store").isEmpty());
        JSONObject log = new JSONObject(GameServers.received("/_store").get(0).body);
        assertEquals("-1002", log.getString("errorCode"));
        assertEquals("app1", log.getString("appId"));

        // failures maps method and path to a status: 500 from the selector gives -1001, a 200 with
        // an empty object gives -1000, and neither leaves the manager initialized.
        GameServers.failures.put("GET /core/v1/config/PROMOTION_CHANNEL", 500);
        initialize("app1", "user1");
        assertEquals(-1001, lastToGame(ERROR).getInt("code"));
        GameServers.failures.put("GET /core/v1/config/PROMOTION_CHANNEL", 200); // answers "{}"
        initialize("app1", "user1");
        assertEquals(-1000, lastToGame(ERROR).getInt("code"));
        assertFalse(PromotionManager.sharedInstance().isInitialized());
        // No success was sent in any of this test's initialize calls.
        assertTrue(toGame(SUCCESS).isEmpty());
    }

    @Test
    public void trackingLinksAreAckedWithTheirIds() throws Exception {
        initialize("app1", "user1");
        // With no stored link, initialize asks the deferred path and acks once with the id
        // ORGANIC.
        await(() -> GameServers.received(ACK).size() == 1);
        assertEquals("app1", GameServers.received("/tracking/v1.0/deeplink/deferred/app1").get(0).header("X-LINEGame-AppId"));
        assertEquals("ORGANIC", GameServers.received(ACK).get(0).header("X-LGP-Tracking-Id"));

        // The click link and a view intent to the game activity each add one ack, the second and
        // third.
        PromotionBridge.sendTrackingDeeplink(CLICK + "L9/click?c=1");
        Robolectric.buildActivity(LGBB3MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lgbb3://open?x=1"))).setup();
        await(() -> GameServers.received(ACK).size() == 3);
        Request click = GameServers.received(ACK).get(1);
        assertEquals("tracking-sandbox.example", click.host);
        // From CLICK + L9/click?c=1 the link id is L9, c=1 becomes a body field, a 36-character id
        // replaces ORGANIC, and the body has no trackingId field.
        assertEquals("L9", click.header("X-LGP-Tracking-LinkId"));
        assertTrue(click.header("X-LGP-Tracking-Id").matches("[0-9a-f-]{36}"));
        JSONObject body = new JSONObject(click.body);
        assertEquals("1", body.getString("c"));
        assertEquals("user1", body.getString("userKey"));
        assertFalse(body.has("trackingId"));
        Request launch = GameServers.received(ACK).get(2);
        // The launch from the view intent is acked as ORGANIC with the intent's URI as source.
        assertEquals("ORGANIC", launch.header("X-LGP-Tracking-LinkId"));
        assertEquals("lgbb3://open?x=1", new JSONObject(launch.body).getString("source"));
    }

    @Test
    public void installReferrerOnFirstLaunchIsAckedOnceByTheNextInitialize() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", CLICK + "L7/click");
        // The broadcast is delivered on the main looper, which must idle before the cache holds
        // the link.
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        String stored = PromotionCache.getInstance().getDeferredDeeplink(app);
        Uri link = Uri.parse(stored);
        // The stored link is a URI whose query holds the link id L7, the raw referrer and a
        // generated tracking id.
        assertEquals("L7", link.getQueryParameter("trackingLinkId"));
        assertNotNull(link.getQueryParameter("installReferrer"));
        String trackingId = link.getQueryParameter("trackingId");
        assertNotNull(trackingId);
        // A second referrer, for L8, leaves the stored link unchanged: only the first is kept.
        app.sendBroadcast(referrer.putExtra("referrer", CLICK + "L8/click"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stored, PromotionCache.getInstance().getDeferredDeeplink(app));

        initialize("app1", "user1");
        // Two initialize calls give one ack carrying the stored ids, and the deferred path is not
        // asked while a stored link exists.
        initialize("app1", "user1");
        assertEquals(1, GameServers.received(ACK).size());
        Request ack = GameServers.received(ACK).get(0);
        assertEquals(trackingId, ack.header("X-LGP-Tracking-Id"));
        assertEquals("L7", ack.header("X-LGP-Tracking-LinkId"));
        assertTrue(new JSONObject(ack.body).has("installReferrer"));
        assertTrue(GameServers.received("/tracking/v1.0/deeplink/deferred/").isEmpty());
    }

    @Test
    public void anotherAppIdClearsTheWebViewRecords() throws Exception {
        initialize("app1", "user1");
        DBManager db = DBManager.getInstance();
        // A web view record stored while app1 is the app id.
        db.insertWebView(PromotionTrigger.builder().triggerId("t").promotionId("p").channel("webview")
                .type("BANNER_LIST").frame("{}").lastAccessTimestamp(1L).hide(true).build());
        // Initializing again with the same app id keeps the record; a different app id clears it.
        initialize("app1", "user1");
        assertNotNull(db.selectWebView("t", "p"));
        initialize("app2", "user1");
        assertNull(db.selectWebView("t", "p"));
    }
}
