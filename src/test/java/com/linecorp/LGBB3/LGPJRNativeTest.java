/*
 * Exercises the static LGPJRNative bridge that the game calls, each test with a freshly started
 * LGBB3MainActivity. Robolectric shadows show what each call leaves behind: scheduled alarms and
 * posted notifications, clipboard contents, device and storage facts, network type names,
 * permission requests, media folders and scans, quitting, and messages sent back through
 * UnityPlayer. inFront fakes whether the app is in front by setting the screen state and the top
 * task's activity.
 */
package com.linecorp.LGBB3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.linecorp.resource.ResourceDownloaderNativeModule;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.security.Permission;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The game's calls into LGPJRNative, with the started LGBB3MainActivity as Unity's current activity. */
@RunWith(RobolectricTestRunner.class)
public class LGPJRNativeTest {
    /**
     * Rebuilt before every test, so no activity state carries over between tests.
     */
    private LGBB3MainActivity activity;
    private Application app;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(LGBB3MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    /** Makes the app count as in front: screen on, the engine's activity on top of the task. */
    private void inFront(boolean front) {
        // Sets both the screen state and a task whose top activity is
        // LGPJRConstants.BASE_ACTIVITY_NAME; inFront(false) changes only the screen, and that
        // alone makes isForegroundPackage report false.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(front);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LGPJRConstants.BASE_ACTIVITY_NAME);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void localNotificationIsScheduledPostedUnlessInFrontAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LGPJRNative.CreateLocalNotification("Soon", 600, 7, "common_push");
        // Taken between the two calls so the expected trigger time can be computed from it.
        long now = Calendar.getInstance().getTimeInMillis();
        // Same id 7 again: the later call replaces the earlier one, leaving a single alarm.
        LGPJRNative.CreateLocalNotification("Lives are full", 60, 7, "common_push");

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // The delay argument is in seconds: 60 gives now + 60000 ms, checked within 2000 ms to
        // absorb the time spent between calls.
        assertEquals(now + 60_000, alarm.getTriggerAtMs(), 2_000);

        inFront(true);
        alarms.fireAlarm(alarm);
        // Runs the work posted to the main looper by the alarm before checking.
        shadowOf(activity.getMainLooper()).idle();
        // When the app is in front, the fired alarm posts nothing.
        assertNull(shadowOf(nm).getNotification(7));

        inFront(false);
        // A fired alarm is used up, so a new one is scheduled for the background case.
        LGPJRNative.CreateLocalNotification("Lives are full", 60, 7, "common_push");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(activity.getMainLooper()).idle();
        Notification posted = shadowOf(nm).getNotification(7);
        // The title is LGBB3 and the text is the message; tapping the notification opens
        // LGBB3MainActivity.
        assertEquals("LGBB3", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lives are full", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0x7f07008e, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        assertEquals(new ComponentName(app, LGBB3MainActivity.class),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent());

        LGPJRNative.CreateLocalNotification("Lives are full", 60, 7, "common_push");
        // Cancelling id 7 removes both the pending alarm and any notification with that id.
        LGPJRNative.CancelLocalNotification(7);
        assertNull(shadowOf(nm).getNotification(7));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void clipboardRoundTripsAndEmptyGivesEmptyString() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.clearPrimaryClip();
        // An empty clipboard gives the empty string, not null.
        assertEquals("", LGPJRNative.GetCopyBufferString());
        LGPJRNative.SetCopyBufferString("abc");
        // The value is read back only after queued main-looper work has run.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("abc", LGPJRNative.GetCopyBufferString());
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/event")));
        // A clip holding only a URI is read as that URI's text.
        assertEquals("https://example.com/event", LGPJRNative.GetCopyBufferString());
    }

    @Test
    public void deviceFacts() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier X");
        assertEquals("Carrier X", LGPJRNative.getCarrierName());
        // The locale is switched through resource qualifiers, and the language code comes back
        // unchanged.
        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("ja", LGPJRNative.getCurrentLanguage());

        // registerStats takes a path and its total, free and available block counts; the reported
        // space is available blocks times BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 20);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage mounted, external space is reported: 20 blocks.
        assertEquals(Long.toString(20L * ShadowStatFs.BLOCK_SIZE), LGPJRNative.getFreeDisk());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Read-only external storage is passed over for the data directory: 10 blocks.
        assertEquals(Long.toString(10L * ShadowStatFs.BLOCK_SIZE), LGPJRNative.getFreeDisk());
        ShadowStatFs.registerStats("/game", 100, 30, 30);
        // An explicit path reads that path's own stats: 30 blocks.
        assertEquals(Long.toString(30L * ShadowStatFs.BLOCK_SIZE), LGPJRNative.getFreeDiskSpaceWithPath("/game"));

        assertEquals("127.0.0.1", LGPJRNative.getIpAddress("localhost"));
        // localhost resolves to the IPv4 loopback, while the IPv6 literal gives null.
        assertNull(LGPJRNative.getIpAddress("::1"));
        // The result is at least the JVM's available processor count.
        assertTrue(LGPJRNative.getActiveProcessorCount() >= Runtime.getRuntime().availableProcessors());

        inFront(true);
        assertTrue(LGPJRNative.isForegroundPackage());
        inFront(false);
        assertFalse(LGPJRNative.isForegroundPackage());

        for (String name : new String[] {"jp.on.app", "jp.off.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = name.equals("jp.on.app");
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The name is trimmed before lookup, and only an installed, enabled package counts.
        assertTrue(LGPJRNative.canOpenURL(" jp.on.app "));
        assertFalse(LGPJRNative.canOpenURL("jp.off.app"));
        assertFalse(LGPJRNative.canOpenURL("jp.missing.app"));
    }

    private static NetworkInfo network(int type, int subtype, boolean connected) {
        // Builds a NetworkInfo of the given type and subtype, marked available, and connected or
        // disconnected according to the flag.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
    }

    @Test
    public void networkTypes() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, true));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, 0, true));
        // With both Wi-Fi and mobile connected, MOBILE wins; mobile down gives WIFI, and both down
        // gives NO.
        assertEquals("MOBILE", LGPJRNative.GetNetworkConnectionType());
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, 0, false));
        assertEquals("WIFI", LGPJRNative.GetNetworkConnectionType());
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, false));
        assertEquals("NO", LGPJRNative.GetNetworkConnectionType());

        // Each row is a network type and a mobile subtype; LTE, HSPA, EDGE and EVDO_B map to LTE,
        // 3G, 2G and CDMA, while NR and Ethernet fall to Undefined.
        int[][] types = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_B}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR},
                {ConnectivityManager.TYPE_ETHERNET, 0}};
        String[] ours = {"WIFI", "LTE", "3G", "2G", "CDMA", "Undefined", "Undefined"};
        // The downloader's names match this bridge's except for the spelling WiFi, so the two
        // mappings have to be changed together.
        String[] downloader = {"WiFi", "LTE", "3G", "2G", "CDMA", "Undefined", "Undefined"};
        for (int i = 0; i < types.length; i++) {
            cm.setActiveNetworkInfo(network(types[i][0], types[i][1], true));
            assertEquals(ours[i], LGPJRNative.getActiveNetwork(activity));
            assertEquals(downloader[i], ResourceDownloaderNativeModule.getActiveNetwork(activity));
        }
        // No active network at all also gives Undefined from both.
        cm.setActiveNetworkInfo(null);
        assertEquals("Undefined", LGPJRNative.getActiveNetwork(activity));
        assertEquals("Undefined", ResourceDownloaderNativeModule.getActiveNetwork(activity));
    }

    @Test
    public void storagePermissionIsCheckedRequestedAndSettingsOpen() {
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        shadowOf(app).grantPermissions(storage);
        // 0 and -1 are PackageManager's granted and denied values.
        assertEquals(0, LGPJRNative.checkPermission(storage));
        assertEquals(0, LGPJRNative.checkStoragePermission());
        LGPJRNative.storagePermissionGranted();
        // When the permission is already granted, nothing is requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).denyPermissions(storage);
        assertEquals(-1, LGPJRNative.checkPermission(storage));
        assertEquals(-1, LGPJRNative.checkStoragePermission());
        LGPJRNative.storagePermissionGranted();
        // When denied, the storage permission alone is requested, with request code 1.
        assertArrayEquals(new String[] {storage}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        LGPJRNative.showAppPermissionSetting();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // Opens the app's details screen in system settings, addressed by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.linecorp.LGBB3"), settings.getData());
    }

    @Test
    public void mediaFolderIsMadeAndScanned() {
        String dir = LGPJRNative.GetMediaPath("Pictures/Game/");
        // The relative path is joined to the external storage root with a slash, its trailing
        // slash kept, and the folder is created.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Game/", dir);
        assertTrue(new File(dir).isDirectory());
        LGPJRNative.MediaScanFile(activity, dir + "shot.png");
        // MediaScanFile hands the full file path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dir + "shot.png"));
    }

    @SuppressWarnings("removal")
    @Test
    public void quitFinishesTheTaskThenExits() {
        SecurityManager previous = System.getSecurityManager();
        // Turns the exit permission check into a SecurityException, so System.exit throws instead
        // of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) throw new SecurityException("exit");
            }
        });
        try {
            LGPJRNative.NativeQuit();
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            // Reaching here means exit was attempted after the activity had already been set
            // finishing.
            assertTrue(activity.isFinishing());
        } finally {
            // Restores the previous manager so later tests are unaffected.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void reverseCallbackMessagesTheGame() {
        // sentMessages is shared static state; clearing it makes index 0 this call's message.
        UnityPlayer.sentMessages.clear();
        LGPJRNative.registReverseCallback("Bridge", "OnCallback");
        // The message goes to a fixed object and method with the text "aos test"; the two
        // registered names do not appear in it.
        assertArrayEquals(new String[] {"_gf.Service.Game.GameStateService", "ReverseCallbackReceiver", "aos test"},
                UnityPlayer.sentMessages.get(0));
    }
}
