/*
 * Tests product sync, purchases, purchase tracking and event tracking through AppActivity.
 * BillingClient.approvePaymentsForTest decides whether a purchase succeeds, and the results are
 * read from Unity callbacks and Adjust log lines. The NoAds test also restarts the activity to
 * check that the bought state persists and that it gates banners and interstitials.
 */
package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PaymentTrackingTest extends GameTest {

    /**
     * Syncs two products and idles so the store details have arrived before any purchase is made.
     */
    private AppActivity launchWithProducts() {
        AppActivity activity = launch();
        activity.SyncNetIapProducts("coins_small,remove_noads");
        idle(1);
        return activity;
    }

    @Test
    public void productsSyncWithTheStoresDetailsOfKnownSkus() throws Exception {
        AppActivity activity = launch();
        activity.SyncNetIapProducts("coins_small,unknown_sku");
        // getIabSkus is filled at once with every given id, in order, even an id the store does
        // not know.
        assertEquals(Arrays.asList("coins_small", "unknown_sku"), activity.getIabSkus());
        idle(1);
        JSONObject details = new JSONObject(received("callback_updateProductIdentifiers").get(0));
        // Details are keyed by product id; a known id carries its price in micros, here 990000,
        // and an unknown id gets no entry.
        assertEquals(990000, details.getJSONObject("coins_small").getLong("price_amount_micros"));
        assertFalse(details.has("unknown_sku"));
    }

    @Test
    public void anUnpaidPurchaseFails() {
        // Payments are not approved here, so the game gets one failed callback with an empty param
        // and no completion.
        launchWithProducts().RequestBuy("coins_small");
        idle(1);
        assertEquals(Arrays.asList(""), received("callback_failedTransaction"));
        assertTrue(received("callback_completeTransaction").isEmpty());
    }

    @Test
    public void aPaidNoAdsPurchaseCompletesIsTrackedAndStopsBannersAndInterstitials() throws Exception {
        BillingClient.approvePaymentsForTest(true);
        launchWithProducts().RequestBuy("remove_noads");
        idle(1);
        JSONObject purchase = new JSONObject(received("callback_completeTransaction").get(0));
        assertEquals("remove_noads", purchase.getString("productId"));
        // The Adjust purchase event must carry revenue 2.99 USD and the same order id that the
        // game received.
        assertTrue(logs(Adjust.TAG).contains("event purchase revenue 2.99 USD order " + purchase.getString("orderId") + " params {}"));

        AppActivity activity = restart();
        activity.notifySdkInit();
        // After the restart the stored NoAds flag is reported as "true".
        assertEquals(Arrays.asList("true"), received("callback_sdkInit"));
        activity.ShowBanner(false, "home");
        activity.ShowInterstitialAdForTag("level_end");
        activity.ShowIncentivizedAdForTag("double_coins");
        idle(1);
        // Banner and interstitial are suppressed, but the rewarded video is still shown once.
        assertTrue(received("callback_bannerWasShowed").isEmpty());
        assertTrue(received("callback_interstitialWasShowed").isEmpty());
        assertEquals(1, received("callback_rewardedVideoWasShowed").size());
    }

    @Test
    public void anEmptyProductIdFailsAtOnce() {
        launchWithProducts().RequestBuy("");
        // No idle is needed, because an empty id is expected to fail at once.
        assertEquals(Arrays.asList(""), received("callback_failedTransaction"));
    }

    @Test
    public void anOwnedProductIsHandedOverAgain() throws Exception {
        BillingClient.approvePaymentsForTest(true);
        AppActivity activity = launchWithProducts();
        activity.RequestBuy("coins_small");
        idle(1);
        // With approval turned off, the second request must still complete, with the order id of
        // the purchase that is already owned.
        BillingClient.approvePaymentsForTest(false);
        activity.RequestBuy("coins_small");
        idle(1);
        List<String> completed = received("callback_completeTransaction");
        assertEquals(2, completed.size());
        assertEquals(new JSONObject(completed.get(0)).getString("orderId"), new JSONObject(completed.get(1)).getString("orderId"));
    }

    @Test
    public void everyTrackFormReachesAdjust() {
        AppActivity activity = launch();
        activity.Track("level_start");
        activity.Track("level_complete", "3");
        HashMap<String, String> params = new HashMap<>();
        params.put("stars", "2");
        activity.Track("level_complete", params);
        activity.TrackWithEventToken("tutorial_done", "tut123");
        activity.AddProgressionEvent(2, "level", "3", "shot");
        List<String> events = logs(Adjust.TAG);
        // Names are turned into tokens from the test settings; the params show up as callback
        // parameters, and {} when there are none.
        assertTrue(events.contains("event lvlstart revenue null null order null params {}"));
        assertTrue(events.contains("event lvldone revenue null null order null params {value=3}"));
        assertTrue(events.contains("event lvldone revenue null null order null params {stars=2}"));
        assertTrue(events.contains("event tut123 revenue null null order null params {}"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("event progress ") && e.contains("status=2") && e.contains("progress=3")));
    }

    @Test
    public void anEventWithoutATokenIsNotSent() {
        // With no token for the name, nothing starting with "event " may be logged.
        launch().Track("unknown_event");
        assertTrue(logs(Adjust.TAG).stream().noneMatch(e -> e.startsWith("event ")));
    }
}
