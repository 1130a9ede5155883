/*
 * Runs the push library and FcmIntentService under Robolectric. FcmMessaging calls and simulated
 * Firebase messages hand an intent to the service; runService executes it and waits for stopSelf;
 * the tests then check log lines, the stored token, posted notifications and wake lock state. The
 * service keeps its resumed-activity count and callback flag in static fields, so every test
 * resets them by reflection before and after. A test must call runService once per intent it
 * expects, because each call takes exactly one started-service intent off the queue.
 */
package com.linecorp.LGBB3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;

import com.google.firebase.iid.FirebaseInstanceId;
import com.navercorp.npush.FcmMessaging;
import com.navercorp.npush.WakeLockWrapper;
import com.navercorp.npush.fcm.FcmConstants;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class FcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reflective handles to the service's static fields, looked up anew before each test in
     * background().
     */
    private Field count, callbacksRegistered;

    /**
     * FcmIntentService counts resumed activities in static fields, which outlive the test's
     * application; each test starts in the background, with no callbacks registered.
     */
    @Before
    public void background() throws Exception {
        count = FcmIntentService.class.getDeclaredField("count");
        count.setAccessible(true);
        callbacksRegistered = FcmIntentService.class.getDeclaredField("callbacksRegistered");
        callbacksRegistered.setAccessible(true);
        // Calling the @After method here zeroes any state an earlier test left behind.
        restore();
    }

    @After
    public void restore() throws Exception {
        // A null receiver is enough because both fields are static.
        count.set(null, 0);
        callbacksRegistered.set(null, false);
    }

    /** Waits for the intent the library hands to the service, then runs the service on it as Android does. */
    private void runService() throws Exception {
        Intent intent = null;
        // Polls up to 500 times at 10 ms, about five seconds, because the library may start the
        // service from another thread after the call returns.
        for (int i = 0; i < 500 && intent == null; i++) {
            // getNextStartedService removes the intent it returns, so each later runService needs
            // its own newly started intent.
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) Thread.sleep(10);
        }
        assertNotNull("no intent reached the service", intent);
        // Robolectric does not run started services by itself; create, then startCommand with
        // flags 0 and start id 1, does what the system would do.
        ServiceController<FcmIntentService> service = Robolectric.buildService(FcmIntentService.class, intent).create().startCommand(0, 1);
        // The service must end by calling stopSelf, and the same five-second bound applies to that
        // wait.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(10);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FcmIntentService")) {
            // The match is exact and case-sensitive on the whole message, and only log lines under
            // the FcmIntentService tag are searched.
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    /** Firebase delivers a message to the service that the manifest declares for its MESSAGING_EVENT. */
    private void receive(String title, String content) throws Exception {
        // setPackage limits resolution to this app, so a MESSAGING_EVENT handler in another
        // package cannot be picked.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("content", content);
        // The receiving class comes from the manifest instead of being named here, so the test
        // follows whichever service is declared.
        String service = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        // That service passes the message on, and runService then runs the FcmIntentService step
        // it started.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), event).create().startCommand(0, 1);
        runService();
    }

    @Test
    public void registerUnregisterAndAFailedTokenRequestReachTheService() throws Exception {
        FcmMessaging.register(app, "1234");
        runService();
        // The token stored on registration; the logged line must carry this same value.
        String token = FcmMessaging.getDeviceId(app);
        assertNotNull(token);
        assertTrue(logged("onRegistered(): registrationId : " + token));

        FcmMessaging.unregister(app);
        runService();
        assertTrue(logged("onUnregistered(): registrationId : " + token));
        // Unregistering clears the stored token.
        assertNull(FcmMessaging.getDeviceId(app));

        // Makes the next token request fail with this error string, so the third register takes
        // the error path.
        FirebaseInstanceId.failNextRequest("SERVICE_NOT_AVAILABLE");
        FcmMessaging.register(app, "1234");
        runService();
        assertTrue(logged("onError() errorMessage: SERVICE_NOT_AVAILABLE, failType: " + FcmConstants.FailType.DEFAULT.getValue()));
        // A failed registration leaves no token behind.
        assertNull(FcmMessaging.getDeviceId(app));
    }

    @Test
    public void remoteMessageIsNotifiedOnlyWhileNoActivityIsResumed() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("Event", "Come back");
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("LGBB3", notification.getChannelId());
        assertEquals("Event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("lgbb3://", shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        nm.cancelAll();
        // An empty title falls back to the app_name string.
        receive("", "Untitled");
        notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Registered while the game's activity is resumed: pushes wait until it pauses.
        nm.cancelAll();
        // setup() drives the activity through create, start and resume, so one activity is resumed
        // when register runs.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        FcmMessaging.register(app, "1234");
        runService();
        receive("Event", "Hidden");
        // While the activity is resumed, nothing is posted.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        game.pause();
        receive("Event", "Shown");
        // After the pause exactly one notification is present, the new one, so the push received
        // while resumed is never posted later.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void closingTheWakeLockLetsGoOfATimedLock() {
        WakeLockWrapper.getWakeLock(app, PowerManager.PARTIAL_WAKE_LOCK, "FCM_BASE").close();
        // The screen is reported off before the lock under check is taken.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        WakeLockWrapper wrapper = WakeLockWrapper.getWakeLock(app, PowerManager.PARTIAL_WAKE_LOCK, "FCM_BASE");
        // A timed acquire of 60000; close must release the lock well before that timeout passes.
        wrapper.acquire(60_000);
        // The shadow's most recently created lock is the one the wrapper just made.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        wrapper.close();
        assertFalse(lock.isHeld());
    }

    @Test
    public void registrationCompletedAfterTheUserLeftKeepsPushesShown() throws Exception {
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The only running process, this one, is reported as IMPORTANCE_CACHED, so the app reads
        // as in the background when registration finishes, and pushes must still be shown.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        FcmMessaging.register(app, "1234");
        runService();
        receive("Event", "Shown");
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
