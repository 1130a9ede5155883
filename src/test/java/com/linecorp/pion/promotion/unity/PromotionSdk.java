/*
 * Gives PromotionBridgeTest a fresh promotion SDK for each test and the helpers its tests use to
 * wait and to read what the game received. start starts GameServers, clears its recorded requests
 * and failures, resets the SDK's static state by reflection and builds the game activity. settle
 * drains the main looper and the AsyncTask queue in turns, then resets again. Game messages are
 * read and cleared under the UnityPlayer class lock.
 */
package com.linecorp.pion.promotion.unity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.linecorp.LGBB3.LGBB3MainActivity;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.data.ActivityRunnableHolder;
import com.linecorp.pion.promotion.database.DBManager;
import com.linecorp.pion.promotion.imagecache.ImageCacheManager;
import com.linecorp.pion.promotion.marketing.MarketingManager;
import com.linecorp.pion.promotion.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.util.PionPRWebUIEventHandlerManager;
import com.linecorp.pion.promotion.util.PromotionCache;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import serverstub.GameServers;

/**
 * What the promotion SDK's tests share: each test starts with a new SDK, the stand-in server and the
 * game's activity, and plays the game's side of the bridge.
 */
public abstract class PromotionSdk {
    /**
     * Methods on the SDK's game object that carry initialize's answer.
     */
    static final String SUCCESS = "sendInitializeSuccessMessage";
    static final String ERROR = "sendInitializeErrorMessage";

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Start runs before every test while stop runs once after the class, so the server stays
        // up across tests.
        GameServers.start();
        GameServers.received.clear();
        GameServers.failures.clear();
        newSdk();
        Robolectric.buildActivity(LGBB3MainActivity.class).setup();
    }

    /** Lets the network work that a test started finish, then leaves new managers to the next test. */
    @After
    public void settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each pass idles the main looper, then queues an empty task on AsyncTask's serial
        // executor and waits up to 10 s for it, which finishes only after every task queued before
        // it; the loop repeats while that work posted more to the main looper.
        do {
            main.idle();
            FutureTask<Object> queued = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(queued);
            queued.get(10, TimeUnit.SECONDS);
        } while (!main.isIdle());
        // Resetting after the work has finished drops whatever it stored in the managers.
        newSdk();
    }

    @AfterClass
    public static void stopServers() {
        GameServers.stop();
    }

    /** The SDK keeps its managers for the whole run: each test starts with new ones, as a new process would. */
    @SuppressWarnings("unchecked")
    private static void newSdk() throws Exception {
        set(Class.forName(PromotionManager.class.getName() + "$InstanceHolder"), "INSTANCE", new PromotionManager());
        set(MarketingManager.class, "instance", null);
        set(DBManager.class, "instance", null);
        ((Map<String, ?>) get(PromotionManager.class, "pendingTrackingToken")).clear();
        ((Map<String, ?>) get(MarketingManager.class, "pendingDeeplink")).clear();
        // Tracking ids live in the shared cache; clearing them keeps one test's link ids out of
        // the next test's acks.
        PromotionCache.getInstance().setTrackingId(null);
        PromotionCache.getInstance().setTrackingLinkId(null);
        // The window queue, the UI configuration, the dialog handler and the image cache of the last test
        ActivityRunnableHolder windows = ActivityRunnableHolder.getInstance();
        ((List<?>) field(ActivityRunnableHolder.class, "acitivityRunnables").get(windows)).clear();
        ((AtomicBoolean) field(ActivityRunnableHolder.class, "isFirst").get(windows)).set(true);
        // customConfig is an instance field of the shared LayoutConfigurationManager, so it is
        // cleared on that object, not statically.
        field(LayoutConfigurationManager.class, "customConfig").set(LayoutConfigurationManager.sharedInstance(), null);
        set(PionPRWebUIEventHandlerManager.class, "instance", null);
        set(ImageCacheManager.class, "instance", null);
        synchronized (UnityPlayer.class) {
            UnityPlayer.sentMessages.clear();
        }
    }

    /**
     * setAccessible lets the reset reach private fields; a renamed field fails here with
     * NoSuchFieldException.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Class<?> owner, String name) throws Exception {
        // get(null) reads a static field, which needs no instance.
        return field(owner, name).get(null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }

    /** Runs the main looper until done holds; the network calls run on background threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling and a 10 ms sleep, about 10 s, because the condition may
        // turn true only after a background thread posts to the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the condition never held, this fails the test with no message.
        assertTrue(done.getAsBoolean());
    }

    /** The messages sent to the SDK's game object through method, oldest first. */
    static List<String> toGame(String method) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.class) {
            for (String[] message : UnityPlayer.sentMessages) {
                // message[0] is the game object, message[1] the method and message[2] the
                // argument.
                if (message[0].equals("LineCorpPionPromotionUnitySDK") && message[1].equals(method)) found.add(message[2]);
            }
        }
        return found;
    }

    static JSONObject lastToGame(String method) throws Exception {
        List<String> messages = toGame(method);
        // With no such message the list is empty and get(-1) throws.
        return new JSONObject(messages.get(messages.size() - 1));
    }

    static void initialize(String appId, String userKey) throws Exception {
        // Counting the answers before the call lets the wait pass only on a new one, so two
        // initialize calls in a row each wait for their own answer.
        int answered = toGame(SUCCESS).size() + toGame(ERROR).size();
        PromotionBridge.initialize(appId, "1.0", userKey, "SANDBOX", 7);
        await(() -> toGame(SUCCESS).size() + toGame(ERROR).size() > answered);
    }
}
