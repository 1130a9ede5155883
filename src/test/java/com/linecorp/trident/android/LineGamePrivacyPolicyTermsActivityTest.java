/*
 * Drives the terms-agreement activity under Robolectric in two ways: once launched from the game
 * activity through TridentNative.startIntent with request code 31, and once directly from the
 * application context for each way of backing out. Both tests build the launch intent with terms()
 * and reach the page bridge through page() on the tagged WebView. They read the outcome from the
 * finishing activity's result code and result intent. The first test also hands that result back
 * to the game activity and checks what reaches NativeCalls.
 */
package com.linecorp.trident.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.linecorp.LGBB3.LGBB3MainActivity;

import java.util.List;

import nativestub.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineGamePrivacyPolicyTermsActivityTest {
    /**
     * Page URL the activity must load; the cookie check later looks them up under this URL's host.
     */
    private static final String TERMS = "https://terms.example/kr/agree";

    /**
     * Builds the launch intent with three extras: termsUrl is the page to load, and token and uuid
     * reappear in the first test as the lgac and deviceUuid cookies.
     */
    private static Intent terms(Context from) {
        return new Intent(from, LineGamePrivacyPolicyTermsActivity.class)
                .putExtra("termsUrl", TERMS).putExtra("token", "T1").putExtra("uuid", "U1");
    }

    /**
     * Returns the object registered on the WebView under the name nativeInterface, cast to the
     * activity's bridge type; a different registered type makes the cast throw.
     */
    private static LineGamePrivacyPolicyTermsActivity.JSBinder page(WebView web) {
        return (LineGamePrivacyPolicyTermsActivity.JSBinder) shadowOf(web).getJavascriptInterface("nativeInterface");
    }

    /** The game starts the terms from its activity; the page's agreement comes back to it and on to native. */
    @Test
    public void pageAgreementReachesTheGameActivityAndNative() {
        LGBB3MainActivity game = Robolectric.buildActivity(LGBB3MainActivity.class).setup().get();
        TridentNative.startIntent(terms(game), 31);
        // The game started the activity for a result, so the intent is taken from the game's
        // shadow and used to build the terms activity with its extras intact.
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        LineGamePrivacyPolicyTermsActivity activity =
                Robolectric.buildActivity(LineGamePrivacyPolicyTermsActivity.class, started).setup().get();
        WebView web = activity.getWindow().getDecorView().findViewWithTag("auth.line.game.terms.webview");
        assertEquals(TERMS, shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("https://terms.example/");
        assertTrue(cookies, cookies.contains("lgac=T1") && cookies.contains("deviceUuid=U1"));

        page(web).result("ok");
        assertTrue(activity.isFinishing());
        // Clearing the recorded calls first makes index 0 below the call caused by receiveResult,
        // not one left over from setting up the game.
        NativeCalls.calls.clear();
        shadowOf(game).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        List<Object[]> results = NativeCalls.of("TridentNative.nativeOnActivityResult");
        // nativeOnActivityResult is recorded as request code, result code, data intent; 31 is the
        // code passed to startIntent.
        assertEquals(31, results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, results.get(0)[1]);
        Intent data = (Intent) results.get(0)[2];
        assertTrue(data.getBooleanExtra("termAgreement", false));
        assertEquals("ok", data.getStringExtra("termResult"));
    }

    @Test
    public void cancelButtonBackAndPageCancelEndWithoutAgreement() {
        // Way 0 clicks the tagged cancel button, 1 sends a back key press and release, and 2 calls
        // cancel on the page bridge; every round builds a fresh activity.
        for (int way = 0; way < 3; way++) {
            LineGamePrivacyPolicyTermsActivity activity = Robolectric.buildActivity(
                    LineGamePrivacyPolicyTermsActivity.class, terms(RuntimeEnvironment.getApplication())).setup().get();
            View root = activity.getWindow().getDecorView();
            if (way == 0) {
                root.findViewWithTag("auth.line.game.terms.button.cancel").performClick();
            } else if (way == 1) {
                // Both the down and the up event are dispatched, so the back press is complete
                // whichever of the two the activity reacts to.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                page(root.findViewWithTag("auth.line.game.terms.webview")).cancel();
            }
            assertTrue("way " + way, activity.isFinishing());
            // Backing out still reports RESULT_OK, and refusal shows only as termAgreement being
            // false; the default of true makes a missing extra fail the check.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent data = shadowOf(activity).getResultIntent();
            assertFalse(data.getBooleanExtra("termAgreement", true));
            assertFalse(data.hasExtra("termResult"));
        }
    }
}
