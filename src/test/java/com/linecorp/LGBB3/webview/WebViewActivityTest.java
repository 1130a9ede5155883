/*
 * Checks the web page activity that LGPJRNative.showWebView starts from the game: its title bar,
 * the cookie it sets, the URL it loads, back navigation and how its WebViewClient routes links by
 * scheme. open() builds the game activity and calls the static showWebView. It then takes the
 * intent queued on the game activity and starts WebViewActivity with it, so every test goes
 * through that launch path.
 */
package com.linecorp.LGBB3.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.linecorp.LGBB3.LGBB3MainActivity;
import com.linecorp.LGBB3.LGPJRNative;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** The in-game web page that LGPJRNative.showWebView opens, and the client that routes its links. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Set by open(), which each test calls first.
     */
    private WebViewActivity page;
    private WebView web;

    private void open() throws Exception {
        LGBB3MainActivity game = Robolectric.buildActivity(LGBB3MainActivity.class).setup().get();
        // On a device, constructing the WebView allows CookieSyncManager.getInstance; Robolectric's does not.
        CookieSyncManager.createInstance(game);
        // The third argument is the cookie stored for the URL's host, checked in
        // showsTitleSetsPhaseCookieAndLoadsUrl.
        LGPJRNative.showWebView("https://beta-host.example/event", "Event", "sid=42", "SERVICE_BETA");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(new ComponentName(game, WebViewActivity.class), started.getComponent());
        page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // getIdentifier looks the id up by name at run time and returns 0 if there is none, in
        // which case findViewById finds nothing.
        web = page.findViewById(page.getResources().getIdentifier("webview", "id", page.getPackageName()));
    }

    private int id(String name) {
        return page.getResources().getIdentifier(name, "id", page.getPackageName());
    }

    @Test
    public void showsTitleSetsPhaseCookieAndLoadsUrl() throws Exception {
        open();
        assertFalse(page.isFinishing());
        assertEquals("Event", ((TextView) page.findViewById(id("navi_title"))).getText().toString());
        assertEquals("sid=42", CookieManager.getInstance().getCookie("https://beta-host.example/event"));
        // A host never given the cookie returns null, so the cookie is bound to the page URL's
        // host only.
        assertNull(CookieManager.getInstance().getCookie("https://release-host.example/"));
        assertEquals("https://beta-host.example/event", shadowOf(web).getLastLoadedUrl());

        page.findViewById(id("navi_closed")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backWalksHistoryThenFinishes() throws Exception {
        open();
        // canGoBack is set by hand: back calls goBack while history exists and finishes the page
        // only once there is none.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void clientRoutesLinksAndCancelsOnSslError() throws Exception {
        open();
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();

        // An https link stays in the same WebView: the client loads it itself and returns true so
        // the default load does not run.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://beta-host.example/next"));
        assertEquals("https://beta-host.example/next", shadow.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "lc://userinfo?https://beta-host.example/me"));
        assertEquals("https://beta-host.example/me", shadow.getLastLoadedUrl());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "jp.store";
        store.activityInfo.name = "jp.store.Main";
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(market, store);
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals(market.getData(), shadowOf(page).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "unknown://x"));
        assertNull(shadowOf(page).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "intent://open#Intent;scheme=game;component=jp.store/.Main;end"));
        Intent handed = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse("game://open"), handed.getData());
        assertNull(handed.getComponent());
        assertTrue(handed.hasCategory(Intent.CATEGORY_BROWSABLE));

        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // A null error still ends in cancel(), so any SSL error stops the load.
        client.onReceivedSslError(web, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());

        assertFalse(page.isFinishing());
        // The appconnect scheme closes the page instead of opening anything.
        assertTrue(client.shouldOverrideUrlLoading(web, "appconnect://rangers?done=1"));
        assertTrue(page.isFinishing());
    }
}
