/*
 * Checks the three ways a push message is shown: the offline pop-up activity, the off-screen
 * pop-up over the lock screen, and the in-app banner added straight to the window manager. Each
 * pop-up gets its text in the OfflinePushShowingActivity.INTENT_PARAM_PUSH_DATA extra. Its
 * PushDialog is found through ShadowDialog. The activity that a button starts is read back from
 * the shadow's queue of started intents.
 */
package com.linecorp.LGBB3.push.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.LGBB3.R;
import com.linecorp.trident.unity.TridentUnityPlayerActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PushViewTest {

    /**
     * The intent is built against the application context and setup() takes the pop-up through
     * resume, so its dialog must already be showing when this returns, as shown() checks.
     */
    private static <T extends Activity> ActivityController<T> popUp(Class<T> type, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(OfflinePushShowingActivity.INTENT_PARAM_PUSH_DATA, message);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The pop-up's dialog, checked to show the message. */
    private static Dialog shown(String message) {
        // getLatestDialog returns the dialog shown most recently, so shown must follow the popUp
        // call it checks before any other dialog opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PushDialog && dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.push_dlg_content)).getText().toString());
        return dialog;
    }

    private static void assertStarts(Activity from, Class<?> started) {
        // getNextStartedActivity removes the intent it returns from the queue, so a second call
        // sees the next start or null.
        assertEquals(started.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlinePopUpLaunchesTheGameOrCloses() {
        ActivityController<OfflinePushShowingActivity> popUp = popUp(OfflinePushShowingActivity.class, "Gift");
        // The right button accepts: the pop-up finishes and starts PushLauncherActivity, which is
        // then run with that same intent to check that it forwards to the game activity and
        // finishes too.
        shown("Gift").findViewById(R.id.push_dlg_button_right).performClick();
        assertTrue(popUp.get().isFinishing());
        Intent launch = shadowOf(popUp.get()).getNextStartedActivity();
        ActivityController<PushLauncherActivity> launcher = Robolectric.buildActivity(PushLauncherActivity.class, launch).setup();
        assertStarts(launcher.get(), TridentUnityPlayerActivity.class);
        assertTrue(launcher.get().isFinishing());

        popUp = popUp(OfflinePushShowingActivity.class, "Left");
        shown("Left").findViewById(R.id.push_dlg_button_left).performClick();
        assertTrue(popUp.get().isFinishing());
        popUp = popUp(OfflinePushShowingActivity.class, "Back");
        // cancel() plays the back key; the dialog's cancel and dismiss callbacks are delivered
        // through the main looper, so it must idle before isFinishing turns true.
        shown("Back").cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(popUp.get().isFinishing());
        // Neither cancelling nor the left button starts anything; this checks only the last
        // pop-up's queue.
        assertEquals(null, shadowOf(popUp.get()).getNextStartedActivity());
    }

    @Test
    public void offScreenPopUpShowsOverTheLockScreenAndLetsTheScreenSleepAfterSevenSeconds() throws Exception {
        // The clock starts before the activity exists, so the seven-second check measures from the
        // pop-up's creation.
        long start = System.currentTimeMillis();
        ActivityController<OffScreenPushShowingActivity> popUp = popUp(OffScreenPushShowingActivity.class, "Gift");
        Dialog dialog = shown("Gift");
        // FLAG_SHOW_WHEN_LOCKED is one bit of the window flags, so it is masked out, not compared.
        assertTrue((popUp.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        // Nothing below idles the looper, so the release must come from real elapsed time; the
        // loop polls every 50 ms and gives up after 20 s, and a release at 7.05 s passes both
        // checks while one at 5 s fails the second.
        assertTrue(screen.isHeld());
        while (screen.isHeld() && System.currentTimeMillis() - start < 20000) Thread.sleep(50);
        assertFalse(screen.isHeld());
        assertTrue(System.currentTimeMillis() - start >= 7000);

        dialog.findViewById(R.id.push_dlg_button_right).performClick();
        assertTrue(popUp.get().isFinishing());
        // Pause and stop run before the check, so it also holds if the pop-up starts the launcher
        // while leaving the screen rather than in the click itself.
        popUp.pause().stop();
        assertStarts(popUp.get(), PushLauncherActivity.class);
    }

    @Test
    public void onlineBannerShowsOverTheActivityThenSlidesAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner is added as a separate window, so it is counted among the window manager's
        // views, not found in the activity's layout.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int before = windows.getViews().size();
        OnlinePushShowingHelper helper = new OnlinePushShowingHelper();
        // An empty message adds no view, so the count stays where it was.
        helper.showNotificationView(activity, "");
        assertEquals(before, windows.getViews().size());

        helper.showNotificationView(activity, "New gift");
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        // The banner is appended at index before; its first child is the TextView holding the
        // message.
        TextView text = (TextView) ((LinearLayout) views.get(before)).getChildAt(0);
        assertEquals("New gift", text.getText().toString());
        // At 2.9 s of looper time the banner is still attached; after 3.9 s it has slid away and
        // been removed, so its removal falls between those two points.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(before + 1, windows.getViews().size());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(before, windows.getViews().size());
    }
}
