/*
 * Acts as the native billing module toward TridentBillingDelegateProxy with context 41. It
 * finishes setup twice, reserves a purchase through the shop handler, and reports one failed
 * purchase through two listeners. The setup part checks that result 0 marks setup done, and that a
 * real IabHelper setup under Robolectric clears that flag again. Either way, the shop handler must
 * sit in InAppBilling's static shopServers map under SHOP_GOOGLE.
 */
package com.linecorp.trident.interop.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.linecorp.LGBB3.LGBB3MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;

import nativestub.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TridentBillingDelegateProxyTest {

    /** Plays the native billing module: sets billing up, reserves a purchase, and hears how purchases ended. */
    @Test
    public void unavailableSetupStillRegistersTheShopAndUnpaidResultsReachNative() throws Exception {
        Activity game = Robolectric.buildActivity(LGBB3MainActivity.class).setup().get();
        TridentBillingDelegateProxy proxy = new TridentBillingDelegateProxy(41, game);
        proxy.getIabSetupListener().onIabSetupFinished(new IabResult(0));
        assertTrue(proxy.isIabSetupDone());
        new IabHelper(game, "key").startSetup(proxy.getIabSetupListener());
        assertFalse(proxy.isIabSetupDone());
        // shopServers is private and static, so reflection opens it and reads it with a null
        // receiver.
        Field shops = InAppBilling.class.getDeclaredField("shopServers");
        shops.setAccessible(true);
        assertSame(proxy.getShopApiHandler(), ((Map<?, ?>) shops.get(null)).get("SHOP_GOOGLE"));

        PurchaseInfo purchase = new PurchaseInfo();
        purchase.apiParam = new HashMap<>();
        purchase.apiParam.put("reservationOrderId", "R9");
        purchase.apiParam.put("confirmUrl", "https://shop.example/confirm");
        // The reservation is answered from apiParam alone: reservationOrderId becomes nhnOrderId,
        // confirmUrl is copied, and status is 0.
        ReservationResult reserved = proxy.getShopApiHandler().reservePurchase(purchase);
        assertEquals(0, reserved.status);
        assertEquals("R9", reserved.nhnOrderId);
        assertEquals("https://shop.example/confirm", reserved.confirmUrl);

        BillingResult unpaid = new BillingResult();
        unpaid.returnParam = "rp";
        unpaid.error = new BillingResult.ErrorInfo();
        unpaid.error.status = 3;
        unpaid.error.statusMessage = "Billing unavailable";
        // The same result goes to listener 0 and listener 12, yet only one call is expected;
        // filtering on context 41 keeps calls from other tests out of the comparison.
        proxy.getBillingListener(0).onPurchaseResult(unpaid);
        proxy.getBillingListener(12).onPurchaseResult(unpaid);
        List<List<Object>> mine = new ArrayList<>();
        for (Object[] call : NativeCalls.of("TridentBillingDelegateProxy.nativeCall")) {
            if (call[0].equals(41L)) mine.add(Arrays.asList(call));
        }
        // Recorded arguments in order: context, listener id, false, returnParam, error status,
        // error message.
        assertEquals(Arrays.asList(Arrays.asList(41L, 12L, false, "rp", 3, "Billing unavailable")), mine);
    }
}
