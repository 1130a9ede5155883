/*
 * Acts as the native Facebook module toward the auth, game-request and link-share proxies while no
 * Facebook service answers, and checks what each proxy passes to its nativeCall. startGame gives
 * every test a new game activity and a fresh CallbackManager. login() builds the auth proxy
 * through its hidden constructor, registers it and starts the login, and share() posts a link
 * through TridentFacebookGraphAPI. last() then picks the newest call for a context from the shared
 * NativeCalls record.
 */
package com.linecorp.trident.interop.facebookgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.linecorp.LGBB3.LGBB3MainActivity;
import com.linecorp.trident.interop.facebookadapter.TridentFacebookPluginAuthDelegateProxy;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import nativestub.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the native Facebook module: it registers each callback with its CallbackManager and starts the flow. */
@RunWith(RobolectricTestRunner.class)
public class TridentFacebookTest {
    private Activity game;
    private CallbackManager callbacks;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(LGBB3MainActivity.class).setup().get();
        callbacks = CallbackManager.Factory.create();
    }

    /**
     * Walks backwards, so a context that reported more than once yields its latest call; null
     * means no call carried that context. The long ctx is boxed to Long, which is what equals
     * compares against.
     */
    private static List<Object> last(String proxy, long ctx) {
        List<Object[]> calls = NativeCalls.of(proxy + ".nativeCall");
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(ctx)) return Arrays.asList(calls.get(i));
        }
        return null;
    }

    /**
     * The constructor is not public, so reflection opens it. Registering with LoginManager before
     * login routes the outcome to this proxy. setIsRefresh is set before login, and the tests show
     * it turns the reported code from -3 into -2.
     */
    private TridentFacebookPluginAuthDelegateProxy login(long ctx, boolean refresh) throws Exception {
        Constructor<TridentFacebookPluginAuthDelegateProxy> make =
                TridentFacebookPluginAuthDelegateProxy.class.getDeclaredConstructor(long.class, Activity.class);
        make.setAccessible(true);
        TridentFacebookPluginAuthDelegateProxy auth = make.newInstance(ctx, game);
        LoginManager.getInstance().registerCallback(callbacks, auth);
        auth.setIsRefresh(refresh);
        auth.login(LoginManager.getInstance(), game);
        return auth;
    }

    /**
     * The request code is id plus 70, so id 3 uses 73; ctx and id come back as the first two
     * recorded arguments.
     */
    private List<Object> share(TridentFacebookGraphPostLinkContent link, long ctx, long id) {
        new TridentFacebookGraphAPI().postActivity(link, callbacks,
                new TridentFacebookGraphPostActivityDelegateProxy(ctx, id, game), (int) id + 70, game);
        return last("TridentFacebookGraphPostActivityDelegateProxy", ctx);
    }

    @Test
    public void loginGameRequestAndLinkShareReachNativeUnavailable() throws Exception {
        login(51, false);
        assertEquals(Arrays.asList(51L, false, "", -3, "unavailable"), last("TridentFacebookPluginAuthDelegateProxy", 51));

        TridentFacebookGraphGameRequestContent request = new TridentFacebookGraphGameRequestContent();
        request.m_actionType = TridentFacebookGraphGameRequestContent.ActionType.TURN;
        request.m_objectId = "obj";
        request.m_message = "your turn";
        // sendGameRequest returns true even though the request then ends with -2 unavailable.
        assertTrue(new TridentFacebookGraphAPI().sendGameRequest(request, callbacks,
                new TridentFacebookGraphSendGameRequestDelegateProxy(51, 2, game), game));
        assertEquals(Arrays.asList(51L, 2L, false, "", -2, "unavailable"),
                last("TridentFacebookGraphSendGameRequestDelegateProxy", 51));
        // The call leaves m_objectId and m_users null, so the content object is changed by sending
        // it.
        assertNull(request.m_objectId);
        assertNull(request.m_users);

        TridentFacebookGraphPostLinkContent link = new TridentFacebookGraphPostLinkContent();
        link.m_contentUrl = "https://game.example/event";
        link.m_imageUrl = "https://game.example/event.png";
        assertEquals(Arrays.asList(51L, 3L, false, "", -2, "unavailable"), share(link, 51, 3));
    }

    @Test
    public void refreshLoginFailsWithMinusTwoAndBareLinkShareStillBuildsItsContent() throws Exception {
        login(52, true);
        assertEquals(Arrays.asList(52L, false, "", -2, "unavailable"), last("TridentFacebookPluginAuthDelegateProxy", 52));

        TridentFacebookGraphPostLinkContent bare = new TridentFacebookGraphPostLinkContent();
        bare.m_contentTitle = "title only";
        bare.m_contentUrl = "";
        // A title with an empty URL gets the same -2 report as a full link, so building this
        // content raises nothing.
        assertEquals(Arrays.asList(52L, 4L, false, "", -2, "unavailable"), share(bare, 52, 4));
    }
}
