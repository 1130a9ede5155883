/*
 * Robolectric tests that drive the promotion SDK end to end: a trigger sent through
 * PromotionBridge reaches the stub servers in GameServers, and each promotion they return opens a
 * PromotionWebView activity in turn. The game's answers are read back with toGame and lastToGame,
 * inherited from PromotionSdk. The helpers turn the activity starts Robolectric records into live
 * windows, play the page's link taps and script messages, and end windows that finished
 * themselves. The tests end each window with ended() before they take the next start. Other tests
 * cover the image cache, UI configuration, dialog handlers, parcelling and UITools sizing.
 */
package com.linecorp.pion.promotion.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.linecorp.pion.promotion.channel.PionPrmAndroidWebInterface;
import com.linecorp.pion.promotion.channel.PromotionWebView;
import com.linecorp.pion.promotion.database.DBManager;
import com.linecorp.pion.promotion.imagecache.ImageCacheManager;
import com.linecorp.pion.promotion.model.PromotionTrigger;
import com.linecorp.pion.promotion.network.NetworkManager;
import com.linecorp.pion.promotion.network.model.WebViewReq;
import com.linecorp.pion.promotion.ui.LandscapeCustomConstraintLayout;
import com.linecorp.pion.promotion.ui.WebViewFrameLayout;
import com.linecorp.pion.promotion.util.UITools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import serverstub.GameServers;

@RunWith(RobolectricTestRunner.class)
public class PromotionWindowTest extends PromotionSdk {
    /**
     * SHOWN and FAILED name the game messages that toGame collects. INSPECT is the stub server's
     * key for the inspect call, and substring(4) cuts off "GET " where only the path is wanted.
     */
    private static final String SHOWN = "sendTriggerMessageMessage";
    private static final String FAILED = "sendTriggerErrorMessage";
    private static final String INSPECT = "GET /promotion-channel/v3.0/promotions/inspect-with-app";

    /** Triggers through the bridge and waits for the game's first answer: its code, negative for an error. */
    private static int trigger(String trigger) throws Exception {
        // The counts are taken before triggering so that the wait below reacts only to new
        // answers, not to answers left by earlier triggers in the same test.
        int shown = toGame(SHOWN).size();
        int failed = toGame(FAILED).size();
        PromotionBridge.triggerChannel(trigger, "en", 5);
        await(() -> toGame(SHOWN).size() + toGame(FAILED).size() > shown + failed);
        // A failure wins over a shown message that came at the same time. For example, with the
        // inspect call failing with 404, the new FAILED entry is read and its code is -2001.
        return lastToGame(toGame(FAILED).size() > failed ? FAILED : SHOWN).getInt("code");
    }

    /** The intent of the oldest activity start not yet taken; null when there is none. */
    private Intent startedIntent() {
        // Idling the main looper first lets starts posted to it be recorded before one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Creates the next window started, as Android would (the manifest must declare it); null when none was. */
    private ActivityController<PromotionWebView> started() {
        Intent intent = startedIntent();
        if (intent == null) return null;
        // resolveActivity gives null unless the manifest declares PromotionWebView for this
        // intent, so a window Android could not start fails here.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        // setup runs create, start and resume, so the page has been loaded when the controller is
        // returned.
        return Robolectric.buildActivity(PromotionWebView.class, intent).setup();
    }

    /** Ends a window that finished itself, as Android would. */
    private static void ended(ActivityController<PromotionWebView> window) {
        // Idling lets a finish() posted by the window run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.get().isFinishing());
        // Running the rest of the lifecycle lets the window's teardown work happen, such as the
        // next promotion's start or the game's 1002 answer that the tests check afterwards.
        window.pause().stop().destroy();
    }

    private static View find(ActivityController<PromotionWebView> window, String id) {
        PromotionWebView activity = window.get();
        // Ids are looked up by resource name. A view missing from the layout gives null, which the
        // tests use to check that a frame has no header or footer.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static WebView page(ActivityController<PromotionWebView> window) {
        return (WebView) find(window, "promotion_webview");
    }

    /** The page asks to load url, as a user's tap on a link does. */
    private static boolean tap(ActivityController<PromotionWebView> window, String url) {
        // WebResourceRequest is an interface. The proxy answers getUrl with the parsed url and
        // false for every other method, so only getUrl and the boolean getters can be asked of it.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : false);
        // The result is the window client's answer: true means the window handled the url itself
        // instead of letting the page load it.
        return shadowOf(page(window)).getWebViewClient().shouldOverrideUrlLoading(page(window), request);
    }

    /** The page's script posts a message to the window, on the bridge's background thread as a WebView does. */
    private static void post(ActivityController<PromotionWebView> window, String message) throws Exception {
        // PIONPRM_ANDROID is the name under which the window registered its JavaScript interface.
        PionPrmAndroidWebInterface bridge = (PionPrmAndroidWebInterface) shadowOf(page(window)).getJavascriptInterface("PIONPRM_ANDROID");
        AtomicReference<Exception> failed = new AtomicReference<>();
        // The message is sent on a separate thread because WebView calls JavaScript interfaces off
        // the main thread. Joining keeps the test in order, and an exception from that thread is
        // kept and rethrown so that it is not lost.
        Thread script = new Thread(() -> {
            try {
                bridge.postMessage(message);
            } catch (Exception e) {
                failed.set(e);
            }
        });
        script.start();
        script.join();
        if (failed.get() != null) throw failed.get();
        // Idling afterwards lets the work the bridge posted to the main thread, such as dialogs
        // and activity starts, happen before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void triggerOpensEachPromotionWindowInTurnAndTellsTheGame() throws Exception {
        initialize("app1", "user1");
        // The first answer is 1001. The stub's inspect request carried the trigger as its trigger
        // query parameter.
        assertEquals(1001, trigger("shop"));
        assertEquals("shop", GameServers.received(INSPECT.substring(4)).get(0).param("trigger"));

        ActivityController<PromotionWebView> full = started();
        Uri page = Uri.parse(shadowOf(page(full)).getLastLoadedUrl());
        // clearQuery drops the parameters so that only the page's base address is compared; the
        // parameters are checked one by one below.
        assertEquals("https://config-sandbox.example/promotion-channel/v3.1/channels/webview", page.buildUpon().clearQuery().toString());
        assertEquals("sale-full", page.getQueryParameter("promotionId"));
        assertEquals("shop", page.getQueryParameter("trigger"));
        assertEquals("user1", page.getQueryParameter("userKey"));
        assertEquals("en", page.getQueryParameter("language"));
        assertEquals("1.0", page.getQueryParameter("appVersion"));
        assertTrue(((WebViewFrameLayout) find(full, "promotion_webview_framelayout")).isFullBoard);
        assertEquals("sale-full", ((TextView) find(full, "promotion_header_text")).getText().toString());
        // Closing the first window does not answer the game again: SHOWN still holds one message
        // while the second window follows.
        find(full, "promotion_btn_close").performClick();
        ended(full);
        assertEquals(1, toGame(SHOWN).size());

        ActivityController<PromotionWebView> board = started();
        assertEquals("sale-board", Uri.parse(shadowOf(page(board)).getLastLoadedUrl()).getQueryParameter("promotionId"));
        assertFalse(((WebViewFrameLayout) find(board, "promotion_webview_framelayout")).isFullBoard);
        // This board window has no footer view at all.
        assertNull(find(board, "promotion_footer"));
        // With page history, the back button steps the page back once and leaves the window open.
        shadowOf(page(board)).setCanGoBack(true);
        find(board, "promotion_btn_back").performClick();
        assertEquals(1, shadowOf(page(board)).getGoBackInvocations());
        assertFalse(board.get().isFinishing());
        // Without history, the hardware back key, sent as a down then an up event, finishes the
        // window.
        shadowOf(page(board)).setCanGoBack(false);
        board.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        board.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ended(board);
        // Only after the last window has ended does the game get 1002, and no third window
        // follows.
        assertEquals(1002, lastToGame(SHOWN).getInt("code"));
        assertNull(started());
    }

    @Test
    public void triggerWithNothingToShowOrAFailingServerAnswersTheGame() throws Exception {
        initialize("app1", "user1");
        // A trigger with nothing to show answers 1 and opens no window.
        assertEquals(1, trigger("unknown"));
        // The failures map makes the stub answer that status for INSPECT. A later put replaces the
        // earlier one, so 404 and 500 give their own codes, -2001 and -1001.
        GameServers.failures.put(INSPECT, 404);
        assertEquals(-2001, trigger("shop"));
        GameServers.failures.put(INSPECT, 500);
        assertEquals(-1001, trigger("shop"));
        assertNull(started());
    }

    @Test
    public void pageLinksOpenTheBrowserTheAppOrADerivedWindow() throws Exception {
        initialize("app1", "user1");
        trigger("login");
        ActivityController<PromotionWebView> poster = started();
        // The login promotion opens a frame without a header view.
        assertNull(find(poster, "promotion_header"));

        // A link url is handled by the window: it starts a VIEW intent for the decoded url
        // parameter and returns true.
        assertTrue(tap(poster, "line3rdp://link?url=https%3A%2F%2Fexample.com%2Fnews"));
        Intent browser = startedIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());

        // A templatelink opens a derived window. Its templateId reaches the new page's query, and
        // the titleText in the decoded frame JSON becomes the header text.
        assertTrue(tap(poster, "line3rdp://templatelink?channel=webview&templateId=T9&frameType=BOARD&frame=%7B%22titleText%22%3A%22More%22%7D"));
        ActivityController<PromotionWebView> derived = started();
        assertEquals("T9", Uri.parse(shadowOf(page(derived)).getLastLoadedUrl()).getQueryParameter("templateId"));
        assertEquals("More", ((TextView) find(derived, "promotion_header_text")).getText().toString());
        WebView derivedPage = page(derived);
        // Even with page history, the derived window handles link urls through the older String
        // overload of shouldOverrideUrlLoading.
        shadowOf(derivedPage).setCanGoBack(true);
        assertTrue(shadowOf(derivedPage).getWebViewClient().shouldOverrideUrlLoading(derivedPage, "line3rdp://link?url=https%3A%2F%2Fx.example%2F"));
        assertEquals("https://x.example/", startedIntent().getDataString());
        // The close url finishes only the derived window, and the game gets no new answer from it.
        assertTrue(tap(derived, "line3rdp://close"));
        ended(derived);
        assertEquals(1, toGame(SHOWN).size());
        // A lower-case frameType still gives a board frame with a header.
        assertTrue(tap(poster, "line3rdp://templatelink?channel=webview&templateId=T3&frameType=board"));
        assertNotNull(find(started(), "promotion_header"));

        // For an applink, the url in androidScheme is the one started here.
        assertTrue(tap(poster, "line3rdp://applink?androidScheme=lgbb3%3A%2F%2Fgift&googleplayUrl=market%3A%2F%2Fdetails%3Fid%3Dx"));
        assertEquals("lgbb3://gift", startedIntent().getDataString());
        assertFalse(poster.get().isFinishing());
        // Going through pause and resume after the app link leaves the poster finishing, which
        // ended() checks; closing it then gives the game 1002.
        poster.pause().resume();
        ended(poster);
        assertEquals(1002, lastToGame(SHOWN).getInt("code"));
    }

    @Test
    public void pageScriptMessagesOpenLinksAndWindowsShowDialogsAndClose() throws Exception {
        initialize("app1", "user1");
        trigger("login");
        ActivityController<PromotionWebView> poster = started();

        // With no dialog handler registered, an event message shows the window's own AlertDialog,
        // titled Notice and carrying the message.
        post(poster, "{\"type\":\"show-event-dialog\",\"event\":\"E1\",\"message\":\"Gift sent\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Gift sent", shadowOf(dialog).getMessage().toString());

        // open-window starts a derived window. The isDerived extra marks it, and the message's
        // frame arrives as the frameType extra.
        post(poster, "{\"type\":\"open-window\",\"url\":\"https://x.example/?templateId=T2\",\"frame\":\"POSTER\",\"options\":\"{}\"}");
        Intent derived = startedIntent();
        assertTrue(derived.getBooleanExtra("isDerived", false));
        assertEquals("POSTER", derived.getStringExtra("frameType"));
        // An empty options string is accepted just as an empty JSON object is, and a BOARD frame
        // gets a header.
        post(poster, "{\"type\":\"open-window\",\"url\":\"https://x.example/?templateId=T4\",\"frame\":\"BOARD\",\"options\":\"\"}");
        assertNotNull(find(started(), "promotion_header"));

        // With an empty url, external-link starts its fallback instead.
        post(poster, "{\"type\":\"external-link\",\"url\":\"\",\"fallback\":\"market://details?id=x\",\"options\":{}}");
        assertEquals("market://details?id=x", startedIntent().getDataString());

        // close-window finishes the poster.
        post(poster, "{\"type\":\"close-window\"}");
        ended(poster);
    }

    @Test
    public void scriptDialogsAreLocalizedAndAnswerThePage() throws Exception {
        initialize("app1", "user1");
        trigger("login");
        ActivityController<PromotionWebView> poster = started();
        List<String> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(page(poster)).getWebChromeClient();

        // onJsAlert returns true, which means the window shows its own dialog. Its positive button
        // confirms the result, so the receiver sees true.
        assertTrue(chrome.onJsAlert(page(poster), "", "Hello", new JsResult(r -> answers.add("alert " + r.getResult()))));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Pressing NO on the confirm cancels the result, as the check below shows, and this
        // receiver adds nothing to answers.
        JsResult sure = new JsResult(r -> answers.add("confirm"));
        chrome.onJsConfirm(page(poster), "", "Sure?", sure);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm", shadowOf(confirm).getTitle().toString());
        assertEquals("NO", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        JsPromptResult name = new JsPromptResult(r -> answers.add("prompt " + ((JsPromptResult) r).getStringResult()));
        // The prompt's dialog view is an EditText, and its positive button hands the typed text
        // back to the page.
        chrome.onJsPrompt(page(poster), "", "Name?", "", name);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Input", shadowOf(prompt).getTitle().toString());
        ((EditText) shadowOf(prompt).getView()).setText("Kim");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the answers posted to the main thread before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(sure).wasCancelled());
        assertEquals(List.of("alert true", "prompt Kim"), answers);
    }

    @Test
    public void dontShowTodayHidesThePromotionUntilTheNextDay() throws Exception {
        // The land qualifier makes the window use LandscapeCustomConstraintLayout as its frame.
        RuntimeEnvironment.setQualifiers("land");
        initialize("app1", "user1");
        trigger("login");
        ActivityController<PromotionWebView> poster = started();
        assertTrue(find(poster, "promotion_frame") instanceof LandscapeCustomConstraintLayout);
        CheckBox today = (CheckBox) find(poster, "promotion_checkbox");
        // The label carries a leading space, and the comparison is exact.
        assertEquals(" Don't show today", today.getText().toString());
        today.performClick();
        ended(poster);

        // After the box is ticked, the same trigger answers 1 and nothing is shown.
        assertEquals(1, trigger("login"));
        DBManager db = DBManager.getInstance();
        // The record is keyed by trigger and promotion id. Moving its last access back by 24 * 60
        // * 60 * 1000 = 86,400,000 ms, one day, makes the promotion show again with 1001.
        PromotionTrigger record = db.selectWebView("login", "notice-1");
        record.setLastAccessTimestamp(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        db.updateWebView(record);
        assertEquals(1001, trigger("login"));
    }

    @Test
    public void uiConfigurationAppliesToTheNextWindowUntilABadOneReplacesIt() throws Exception {
        initialize("app1", "user1");
        // Registration answers with JSON whose success field reports the result. The file's colors
        // apply to the next window, here a footer of 0xFF0D47A1 and no frame background.
        assertTrue(new JSONObject(PromotionBridge.registerUIConfigurationFile("promotion_ui_configuration.json")).getBoolean("success"));
        trigger("login");
        ActivityController<PromotionWebView> poster = started();
        assertEquals(0xFF0D47A1, ((ColorDrawable) find(poster, "promotion_footer").getBackground()).getColor());
        assertNull(find(poster, "promotion_webview_framelayout").getBackground());
        find(poster, "promotion_btn_close").performClick();
        ended(poster);

        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device, decodes no bitmap from a vector drawable
        // A backgroundImage named by a drawable resource still gives the frame a background, even
        // though bitmap decoding is off.
        assertTrue(new JSONObject(PromotionBridge.registerUIConfiguration("{\"BOARD\":{},\"POSTER\":{\"webview\":{\"backgroundImage\":\"promotion_back\"}}}")).getBoolean("success"));
        trigger("login");
        poster = started();
        assertNotNull(find(poster, "promotion_webview_framelayout").getBackground());
        find(poster, "promotion_btn_close").performClick();
        ended(poster);

        String board = "{\"BOARD\":{\"closeButton\":{\"image\":\"promotion_back\"}},\"POSTER\":{}}";
        assertTrue(new JSONObject(PromotionBridge.registerUIConfiguration(board)).getBoolean("success"));
        // A color that cannot be parsed fails, and its message names the value after the fixed
        // prefix.
        JSONObject color = new JSONObject(PromotionBridge.registerUIConfiguration("{\"BOARD\":{},\"POSTER\":{\"footer\":{\"backgroundColor\":\"#zz\"}}}"));
        assertFalse(color.getBoolean("success"));
        assertEquals("Error : Init Custom Configuration :Unknown Color : #zz", color.getString("message"));
        // An image name with no drawable fails and names the missing file.
        JSONObject image = new JSONObject(PromotionBridge.registerUIConfiguration("{\"BOARD\":{\"closeButton\":{\"image\":\"nope\"}},\"POSTER\":{}}"));
        assertEquals("Error : Init Custom Configuration :Not found file in drawable directory : nope", image.getString("message"));
        // A configuration file that is not there also fails.
        assertFalse(new JSONObject(PromotionBridge.registerUIConfigurationFile("missing.json")).getBoolean("success"));
        trigger("login");
        poster = started();
        // The next window's footer is 0xFF263238, not the file's 0xFF0D47A1.
        assertEquals(0xFF263238, ((ColorDrawable) find(poster, "promotion_footer").getBackground()).getColor());
    }

    /** The game's dialogs for the promotion pages: it builds alerts and confirms, and leaves prompts and event E2 to the window. */
    public static class GameDialogs {
        /**
         * The list is static because the SDK creates this class itself from its name; the test
         * clears it before use.
         */
        static final List<String> asked = new ArrayList<>();

        public Dialog dialogAlert(Context context, String message, String eventCode, JsResult result) {
            asked.add(eventCode + " " + message);
            // Returning null for E2 leaves that event to the window's own alert.
            return eventCode.equals("E2") ? null : new Dialog(context);
        }

        public Dialog dialogConfirm(Context context, String message, String eventCode, JsResult result) {
            asked.add(eventCode + " " + message);
            return new Dialog(context);
        }

        public Dialog dialogPrompt(Context context, String message, String eventCode, JsPromptResult result) {
            asked.add(eventCode + " " + message);
            // Returning null for every prompt makes the window show its own Input dialog.
            return null;
        }
    }

    @Test
    public void registeredDialogHandlerBuildsThePageDialogs() throws Exception {
        GameDialogs.asked.clear();
        // An unknown class name fails to register, and a real one succeeds before initialize.
        assertFalse(new JSONObject(PromotionBridge.registerWebUIEventHandlerClass("no.Such")).getBoolean("success"));
        assertTrue(new JSONObject(PromotionBridge.registerWebUIEventHandlerClass(GameDialogs.class.getName())).getBoolean("success"));
        initialize("app1", "user1");
        trigger("login");
        ActivityController<PromotionWebView> poster = started();
        WebChromeClient chrome = shadowOf(page(poster)).getWebChromeClient();

        chrome.onJsAlert(page(poster), "", "Hello", new JsResult(r -> { }));
        // The handler's plain Dialog is the one shown, not the window's AlertDialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        chrome.onJsConfirm(page(poster), "", "Sure?", new JsResult(r -> { }));
        chrome.onJsPrompt(page(poster), "", "Name?", "", new JsPromptResult(r -> { }));
        assertEquals("Input", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        post(poster, "{\"type\":\"show-event-dialog\",\"event\":\"E1\",\"message\":\"Gift sent\"}");
        post(poster, "{\"type\":\"show-event-dialog\",\"event\":\"E2\",\"message\":\"Gift kept\"}");
        // E2, for which the handler returned null, falls back to the window's alert with its
        // message.
        assertEquals("Gift kept", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Alert, confirm and prompt reach the handler with the codes PRMWEB_0001 to PRMWEB_0003;
        // event messages keep their own codes.
        assertEquals(List.of("PRMWEB_0001 Hello", "PRMWEB_0002 Sure?", "PRMWEB_0003 Name?", "E1 Gift sent", "E2 Gift kept"), GameDialogs.asked);
    }

    @Test
    public void imageIsDownloadedOnceThenServedFromTheCache() throws Exception {
        // The listener collects either a Drawable or an exception, in order, so each call's
        // outcome sits at its own index.
        ImageCacheManager cache = ImageCacheManager.createInstance(app);
        List<Object> got = new ArrayList<>();
        NetworkManager.OnNetworkResultListener<Drawable> listener = new NetworkManager.OnNetworkResultListener<Drawable>() {
            public void onResult(Drawable result) {
                got.add(result);
            }

            public void onFail(Exception e) {
                got.add(e);
            }
        };
        String url = "https://promotion-sandbox.example/images/40x30.png";
        cache.getDrawable(url, listener);
        await(() -> got.size() == 1);
        assertEquals(40, ((BitmapDrawable) got.get(0)).getBitmap().getWidth());
        // The download is stored in the app's cache directory under promo_cache, named by
        // encodeUrl of the url.
        assertTrue(new File(app.getCacheDir(), "promo_cache/" + ImageCacheManager.encodeUrl(url)).length() > 0);
        // The second request is answered at once from the file, with no wait, and the stub saw
        // only the one image request.
        cache.getDrawable(url, listener);
        assertEquals(30, ((BitmapDrawable) got.get(1)).getBitmap().getHeight());
        assertEquals(1, GameServers.received("/images/").size());

        cache.getDrawable("https://promotion-sandbox.example/images/none.png", listener);
        await(() -> got.size() == 3);
        // A missing image reaches onFail as an IOException.
        assertTrue(got.get(2) instanceof IOException);
        GameServers.failures.put("GET /core/v1/config/PROMOTION_CHANNEL", 200); // answers "{}"
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device, decodes no bitmap from it
        // A successful response whose body is not an image also ends in an IOException.
        cache.getDrawable("https://config-sandbox.example/core/v1/config/PROMOTION_CHANNEL", listener);
        await(() -> got.size() == 4);
        assertTrue(got.get(3) instanceof IOException);
    }

    @Test
    public void windowRequestWithoutScreenSizeOrScaleParcels() {
        // The request is written with only a trigger set, read back after rewinding to position 0,
        // and comes back with its trigger and a null scale.
        Parcel parcel = Parcel.obtain();
        WebViewReq.builder().trigger("shop").build().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WebViewReq request = WebViewReq.CREATOR.createFromParcel(parcel);
        assertEquals("shop", request.getTrigger());
        assertNull(request.getScale());
    }

    @Test
    public void setSizeKeepsTheSizeItIsNotGiven() {
        // At xhdpi the density is 2. A null width leaves MATCH_PARENT as it was, and a height of
        // 20 becomes 20 * 2 = 40 pixels.
        RuntimeEnvironment.setQualifiers("xhdpi");
        View view = new View(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));
        new UITools(app).setSize(view, null, 20);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(40, view.getLayoutParams().height);
    }
}
