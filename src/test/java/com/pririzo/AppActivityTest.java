/*
 * Tests the start-up, the lifecycle and the account calls through a launched AppActivity. They
 * check Adjust's and the payment service's log lines, the login and sdk-init callbacks, and reads
 * of the activity's preferences.
 */
package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AppActivityTest extends GameTest {

    @Test
    public void startStartsEveryServiceAndTheLifecycleReachesThem() {
        AppActivity activity = launch();
        // Adjust is expected to start with the app token and environment from the test settings.
        assertTrue(logs(Adjust.TAG).contains("started: app token adjust-app-token, environment sandbox"));
        assertTrue(activity.IsInterstitialAdAvailableForTag("start"));
        activity.SyncNetIapProducts("coins_small");
        idle(1);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("resumed", "paused"), logs(Adjust.TAG).subList(1, 3));
        assertTrue(logs("YH-YHGooglePayment").contains("BillingClient can only be used once -- closing connection"));
    }

    @Test
    public void loginGivesTheGuestIdKeptAcrossRestarts() {
        // The id must parse as a UUID; after restart the callback list holds the same id twice,
        // because logs build up during a test.
        launch().Login();
        String id = received("callback_loginSuccess").get(0);
        assertEquals(id, UUID.fromString(id).toString());
        restart().Login();
        assertEquals(Arrays.asList(id, id), received("callback_loginSuccess"));
    }

    @Test
    public void realNameIsVerified() {
        launch().DealRealNameVerified();
        assertEquals(Arrays.asList(""), received("callback_realNameVerified"));
    }

    @Test
    public void sdkInitTellsTheNoAdsState() {
        launch().notifySdkInit();
        assertEquals(Arrays.asList("false"), received("callback_sdkInit"));
    }

    @Test
    public void nativeKeyValuesAndTheAppsFlyerIdReachMax() {
        // Writes to the preferences file that the activity's getPreferences reads, before launch,
        // so the stored id is present at start-up.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppActivity", Context.MODE_PRIVATE)
                .edit().putString("appsflyer_uid", "af-123").commit();
        AppActivity activity = launch();
        assertEquals("af-123", activity.GetKeyValueFromNativeCode("appsflyer_uid"));
        // A missing key gives "", the default passed to getString.
        assertEquals("", activity.GetKeyValueFromNativeCode("missing"));
        // The same stored id is expected to reach the AppLovin user identifier and MaxBI.loginBI.
        assertTrue(logs("AppLovinSdk").contains("user identifier: af-123"));
        assertTrue(logs("YH-MaxBI").contains("loginBI: af-123"));
    }
}
