/*
 * Robolectric tests for ShareBridge and ShareNative. ShareBridge starts the system picker or
 * chooser to share text, a link or a media file, and reports the chosen app. ShareNative passes
 * activity results, lifecycle events and queued work on to a native plug-in. Calls to native are
 * recorded as name-and-arguments arrays in NativeCalls, which is cleared before each test.
 * ShareNative holds static state, the current activity and a started flag, so each test saves it
 * first and puts it back afterwards. Apps are installed into Robolectric's package manager so that
 * intents resolve as they would on a device.
 */
package com.linecorp.pion.share.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.linecorp.LGBB3.LGBB3MainActivity;
import com.linecorp.pion.share.R;
import com.linecorp.pion.share.ShareNative;

import java.lang.reflect.Method;
import java.util.List;

import nativestub.NativeCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareBridgeTest {
    private Activity previous;
    private boolean wasStarted;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // ShareNative's activity is read before the test activity is built, so restore() puts back
        // what was there before this test.
        previous = ShareNative.getActivity();
        activity = Robolectric.buildActivity(LGBB3MainActivity.class).setup().get();
        wasStarted = ShareNative.started();
        NativeCalls.calls.clear();
    }

    @After
    public void restore() throws Exception {
        // The started flag has no public setter, so it is put back through the private hook.
        nativeHook("setStarted", boolean.class, wasStarted);
        ShareNative.setActivity(previous);
    }

    /** Plays the native plug-in, which calls ShareNative's private hooks. */
    private static void nativeHook(String name, Class<?> type, Object arg) throws Exception {
        // The hooks are private static methods, so they are made accessible and invoked with a
        // null target.
        Method hook = ShareNative.class.getDeclaredMethod(name, type);
        hook.setAccessible(true);
        hook.invoke(null, arg);
    }

    /** Installs an app whose activity takes action (and type), as on a device. */
    private void install(String pkg, String cls, String action, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, cls);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // The filter carries CATEGORY_DEFAULT, which an implicit start needs in order to match. A
        // null type leaves it matching on the action alone.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** The system's picker and chooser, and apps that take text or pictures. */
    private void installApps() throws Exception {
        install("com.android.settings", "com.android.settings.ActivityPicker", Intent.ACTION_PICK_ACTIVITY, null);
        install("android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null);
        install("org.example.chat", "org.example.chat.Send", Intent.ACTION_SEND, "text/plain");
        // The mail app accepts any type, so it takes both text and pictures, while the chat app
        // takes plain text only.
        install("org.example.mail", "org.example.mail.Send", Intent.ACTION_SEND, "*/*");
    }

    private IntentForResult started() {
        shadowOf(Looper.getMainLooper()).idle();
        // The next start made for a result is returned with its request code.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void shareStartsThePickerWithTextAndLinkUnderTheShareTitle() throws Exception {
        installApps();
        ShareBridge bridge = new ShareBridge(activity);
        // Zero means success. A request code of 0 makes the picker start with 2007, and the text
        // and link are joined with a newline.
        assertEquals(0, bridge.share(0, "Hi", "https://example.org/x", null, null));
        IntentForResult pick = started();
        assertEquals(2007, pick.requestCode);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        assertEquals(activity.getString(R.string.share_title), pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Hi\nhttps://example.org/x", send.getStringExtra(Intent.EXTRA_TEXT));

        // A positive code is used as given. A negative one keeps the previous code, which is 5
        // here.
        assertEquals(0, bridge.share(5, "Hi", null, null, null));
        assertEquals(5, started().requestCode);
        assertEquals(0, bridge.share(-1, "Hi", null, null, null));
        assertEquals(5, started().requestCode);
    }

    @Test
    public void fileGoesAsItsContentUriAndEachFailureHasItsCode() throws Exception {
        ShareBridge bridge = new ShareBridge(activity);
        // With no app able to take the share, the call returns 1.
        assertEquals(1, bridge.share(0, "Hi", null, null, null));
        installApps();
        // FakeMediaProvider, registered under the media store authority, lets the insert return a
        // content Uri and the query return the file path in DATA.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.MediaColumns.DISPLAY_NAME, "shot.png");
        picture.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        String path;
        try (Cursor row = activity.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            path = row.getString(0);
        }

        // The bridge maps the file path back to its media store Uri, which goes out as
        // EXTRA_STREAM with the text beside it.
        assertEquals(0, bridge.share(0, "Hi", null, path, "image/png"));
        Intent send = started().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));

        // A path the media store does not know gives 2, empty text with a type gives 10, and any
        // share after release() gives 11.
        assertEquals(2, bridge.share(0, "Hi", null, path + ".gone", "image/png"));
        assertEquals(10, bridge.share(0, "", null, null, "image/png"));
        bridge.release();
        assertEquals(11, bridge.share(0, "Hi", null, null, null));
    }

    @Test
    public void chooserReportsTheChosenAppToTheBridgeOrToNative() throws Exception {
        installApps();
        ShareBridge bridge = new ShareBridge(activity);
        // shareWithCallback uses a chooser. The first app that resolves is the explicit
        // EXTRA_INTENT, and the rest follow as initial intents by package, each carrying the text.
        assertEquals(0, bridge.shareWithCallback(0, "Hi", null, null, null, null));
        Intent chooser = started().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(new ComponentName("org.example.chat", "org.example.chat.Send"), first.getComponent());
        assertEquals("org.example.mail", ((Intent) others[0]).getPackage());
        assertEquals("Hi", ((Intent) others[0]).getStringExtra(Intent.EXTRA_TEXT));
        choose(chooser, "org.example.mail");
        // Without a delegate, the chosen package is kept by the bridge.
        assertEquals("org.example.mail", bridge.getSelectedAppName());

        // With a delegate, a new share clears the kept name, and the choice goes to native with
        // the delegate's handle, 42, instead of being kept.
        assertEquals(0, bridge.shareWithCallback(0, "Hi", null, null, null, new SelectAppDelegateProxy(42L)));
        assertNull(bridge.getSelectedAppName());
        choose(started().intent, "org.example.chat");
        assertNull(bridge.getSelectedAppName());
        List<Object[]> selected = NativeCalls.of("SelectAppDelegateProxy.nativeOnSelect");
        assertEquals(1, selected.size());
        assertArrayEquals(new Object[] {42L, "org.example.chat"}, selected.get(0));
    }

    /** Plays the system chooser: it reports the picked component through the bridge's sender. */
    private void choose(Intent chooser, String pkg) throws Exception {
        // The platform fills the chooser's result sender with EXTRA_CHOSEN_COMPONENT. Idling
        // afterwards lets the bridge's receiver run.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(pkg, pkg + ".Send"));
        sender.sendIntent(activity, 0, chosen, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedAppAndLifecycleReachNativeOnlyOnceStartedAndLostActionsRunOnResume() throws Exception {
        installApps();
        ShareBridge bridge = new ShareBridge(activity);
        Intent picked = new Intent(Intent.ACTION_SEND).setPackage("org.example.chat");
        assertEquals(0, bridge.share(0, "Hi", null, null, null));
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, picked);
        // The picker's result reaches native with its request code, result code and data.
        assertArrayEquals(new Object[] {2007, Activity.RESULT_OK, picked}, NativeCalls.of("ShareNative.nativeOnActivityResult").get(0));
        ShareNative.onPause();
        // Level 15, TRIM_MEMORY_RUNNING_CRITICAL, does not count as going to the background. Level
        // 20, TRIM_MEMORY_UI_HIDDEN, does.
        ShareNative.onTrimMemory(15);
        assertEquals(0, NativeCalls.of("ShareNative.nativeOnActivityEnterBackground").size());
        ShareNative.onTrimMemory(20);
        assertEquals(1, NativeCalls.of("ShareNative.nativeOnActivityEnterBackground").size());
        assertEquals(1, NativeCalls.of("ShareNative.nativeOnActivityPaused").size());

        ShareNative.setActivity(null);
        // With no activity, the native handle 7 is queued rather than run. On resume it runs once,
        // even though both resumes reach native.
        nativeHook("runOnUiThread", long.class, 7L);
        assertEquals(0, NativeCalls.of("ShareNative.nativeOnAndroidUiThread").size());
        ShareNative.setActivity(activity);
        ShareNative.onResume();
        ShareNative.onResume();
        assertEquals(2, NativeCalls.of("ShareNative.nativeOnActivityResume").size());
        List<Object[]> queued = NativeCalls.of("ShareNative.nativeOnAndroidUiThread");
        assertEquals(1, queued.size());
        assertEquals(7L, queued.get(0)[0]);

        // Before its library has started it, the plug-in receives nothing.
        nativeHook("setStarted", boolean.class, false);
        // The list is cleared after the flag is lowered so that only calls made while stopped are
        // checked.
        NativeCalls.calls.clear();
        assertEquals(0, bridge.share(0, "Hi", null, null, null));
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, picked);
        ShareNative.onPause();
        ShareNative.onTrimMemory(80);
        ShareNative.onResume();
        // Each record's first element is its call name, so no ShareNative call was made.
        assertTrue(NativeCalls.calls.stream().noneMatch(call -> ((String) call[0]).startsWith("ShareNative.")));
    }
}
