/*
 * Starts LGBB3MainActivity under Robolectric and checks what its start and lifecycle do: native
 * plugin registration, the notification channel, removal of old notifications, the share and
 * UnityPlayer activity hooks, forwarded pause, resume and result calls, and how a launch URI
 * reaches the deep link service and the marketing manager. NativeCalls records each native call by
 * name with its arguments; its record is cleared before each test so counts start from zero.
 */
package com.linecorp.LGBB3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.androiddeeplinkservice.AndroidDeepLinkServiceClass;
import com.linecorp.pion.promotion.marketing.MarketingManager;
import com.linecorp.pion.promotion.model.PendingDeeplink;
import com.linecorp.pion.share.ShareNative;
import com.linecorp.trident.android.TridentNative;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nativestub.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LGBB3MainActivityTest {

    /** Another test may have started the activity already; each start here loads the modules again. */
    @Before
    public void reset() throws Exception {
        // TridentNative keeps a static loaded flag, and setting it back to false makes the
        // activity's start register the plugins again.
        Field loaded = TridentNative.class.getDeclaredField("m_loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        NativeCalls.calls.clear();
    }

    @Test
    public void startRegistersModulesCreatesTheChannelAndForwardsLifecycle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before start on another channel; the check below expects start to remove it,
        // leaving no active notifications.
        nm.notify(5, new Notification.Builder(app, "old").setSmallIcon(android.R.drawable.star_on).build());

        ActivityController<LGBB3MainActivity> controller = Robolectric.buildActivity(LGBB3MainActivity.class).setup();
        Activity activity = controller.get();

        List<String> modules = Arrays.asList("trident_network", "trident_billing", "trident_facebook", "pion_share");
        List<Object[]> registered = NativeCalls.of("TridentNative.nativeRegisterPlugin");
        assertEquals(modules.size(), registered.size());
        // Order matters: each plugin name is compared at its index against the first recorded
        // argument.
        for (int i = 0; i < modules.size(); i++) assertEquals(modules.get(i), registered.get(i)[0]);
        NotificationChannel channel = nm.getNotificationChannel("LGBB3");
        assertEquals(Uri.parse("android.resource://com.linecorp.LGBB3/" + 0x7f0c0000), channel.getSound());
        assertEquals(0, nm.getActiveNotifications().length);
        assertSame(activity, ShareNative.getActivity());
        // The share request code is 2000, and the result below uses it so both forwarders see the
        // call.
        assertEquals(2000, ShareNative.getOSShareRequestCode());
        assertSame(activity, UnityPlayer.currentActivity);

        // setup() already resumed once, so this pause and resume gives 1 recorded pause and 2
        // resumes.
        controller.pause().resume();
        Intent data = new Intent("picked");
        activity.startActivityForResult(new Intent(Intent.ACTION_SEND), 2000);
        // The result for request 2000 with RESULT_OK and data goes to both TridentNative and
        // ShareNative, arguments in the order request code, result code, intent.
        Shadows.shadowOf(activity).receiveResult(new Intent(Intent.ACTION_SEND), Activity.RESULT_OK, data);
        assertEquals(1, NativeCalls.of("TridentNative.nativeOnActivityPaused").size());
        assertEquals(2, NativeCalls.of("TridentNative.nativeOnActivityResume").size());
        assertEquals(Arrays.asList(2000, Activity.RESULT_OK, data), Arrays.asList(NativeCalls.of("TridentNative.nativeOnActivityResult").get(0)));
        assertEquals(Arrays.asList(2000, Activity.RESULT_OK, data), Arrays.asList(NativeCalls.of("ShareNative.nativeOnActivityResult").get(0)));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void launchUriIsStoredOnceAndHandedToPromotion() throws Exception {
        Robolectric.buildActivity(LGBB3MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lgbb3://open?x=1"))).setup();

        AndroidDeepLinkServiceClass links = AndroidDeepLinkServiceClass.getInstance();
        // getDeepLinkUrl hands the stored URL out once; the second call gives null.
        assertEquals("lgbb3://open?x=1", links.getDeepLinkUrl());
        assertNull(links.getDeepLinkUrl());
        Field pending = MarketingManager.class.getDeclaredField("pendingDeeplink");
        pending.setAccessible(true);
        // pendingDeeplink is a static map, and its ORGANIC entry's deep link carries the launch
        // URI in its source query parameter.
        PendingDeeplink organic = ((Map<String, PendingDeeplink>) pending.get(null)).get("ORGANIC");
        assertEquals("lgbb3://open?x=1", organic.getDeeplink().getQueryParameter("source"));

        ActivityController<LGBB3MainActivity> plain = Robolectric.buildActivity(LGBB3MainActivity.class).setup();
        // A launch without data stores nothing.
        assertNull(links.getDeepLinkUrl());
        // A new intent to the running activity stores its URI the same way.
        plain.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lgbb3://open?x=2")));
        assertEquals("lgbb3://open?x=2", links.getDeepLinkUrl());
    }
}
