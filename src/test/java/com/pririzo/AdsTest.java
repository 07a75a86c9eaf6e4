/*
 * Robolectric tests of the ad flow, driven through AppActivity and also directly on a fresh
 * AppLovinAdService. They advance the main looper with idle, read the game's callbacks with
 * received, and read the service's log lines with logs. The retry test checks the waiting time
 * between failed loads through counts of a log message.
 */
package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.pririzo.applovin.AppLovinAdService;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class AdsTest extends GameTest {
    /**
     * Log tag of the AppLovin ad service; the placement and load-failure lines are read from it.
     */
    private static final String ADS_LOG = "YH-ApplovinAdService";

    @Test
    public void bannerShowsInItsContainerAndHides() {
        AppActivity activity = launch();
        activity.ShowBanner(false, "home");
        // The banner's callback arrives only after looper time has passed, so the test idles
        // before it inspects the container.
        idle(1);
        ViewGroup container = activity.getAdView().findViewById(R.id.bannerContainer);
        View banner = container.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Arrays.asList(""), received("callback_bannerWasShowed"));
        activity.ShowBanner(false, "home");
        // A second show is expected to log the placement followed by "_AppLovin".
        assertTrue(logs(ADS_LOG).contains("showBanner: home_AppLovin"));
        banner.performClick();
        assertEquals(Arrays.asList(""), received("callback_bannerWasClicked"));
        activity.HideBanner();
        // Hiding is expected to make the same view GONE rather than remove it from the container.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerAskedForBeforeTheSdkStartsComesOnceItHas() {
        AppActivity activity = launch();
        AppLovinAdService service = new AppLovinAdService();
        service.onCreate(activity, null, JsonParser.parseString("{openBannerAd: true, bannerAdId: 'b'}"));
        // Called right after onCreate with a null activity; the banner is expected to appear once
        // the service has had a second to start and is asked again.
        service.showBanner(false, "home", null);
        idle(1);
        service.showBanner(false, "home", null);
        ViewGroup container = activity.getAdView().findViewById(R.id.bannerContainer);
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
    }

    @Test
    public void interstitialShowsClosesAndLoadsTheNext() {
        AppActivity activity = launch();
        // The tests expect an interstitial to be ready as soon as the activity has launched.
        assertTrue(activity.IsInterstitialAdAvailableForTag("level_end"));
        activity.ShowInterstitialAdForTag("level_end");
        assertTrue(logs(ADS_LOG).contains("showInterstitialAdForTag: level_end_AppLovin"));
        idle(1);
        assertEquals(1, received("callback_interstitialWasShowed").size());
        assertEquals(1, received("callback_interstitialWasClosed").size());
        // After the close, another interstitial is expected to be loaded and available again.
        assertTrue(activity.IsInterstitialAdAvailableForTag("level_end"));
    }

    @Test
    public void rewardedVideoRewardsThePlayer() {
        AppActivity activity = launch();
        assertTrue(activity.IsIncentivizedAdAvailableForTag("double_coins"));
        activity.ShowIncentivizedAdForTag("double_coins");
        idle(1);
        assertEquals(1, received("callback_rewardedVideoWasShowed").size());
        assertEquals(1, received("callback_rewardedVideoWasCompleted").size());
        assertEquals(1, received("callback_rewardedVideoWasClosed").size());
    }

    @Test
    public void nativeAdsAreNeverReady() {
        AppActivity activity = launch();
        activity.ShowNativeAd("menu", 1);
        activity.HideNativeAd();
        // Showing and hiding a native ad must not throw, even though one is never ready.
        assertFalse(activity.IsNativeAdReady());
    }

    @Test
    public void adDebuggerOpens() {
        launch().ShowAdDebugger();
        assertTrue(logs("AppLovinSdk").contains("mediation debugger shown"));
    }

    private AppLovinAdService serviceWith(String settings) {
        AppLovinAdService service = new AppLovinAdService();
        service.onCreate(launch(), null, JsonParser.parseString(settings));
        // idle(0) runs tasks that are already due without moving the clock, so the first load
        // attempt has happened before the test counts.
        idle(0);
        return service;
    }

    private static int failedInterstitialLoads() {
        return Collections.frequency(logs(ADS_LOG), "Interstitial onAdLoadFailed: No fill for an empty ad unit id");
    }

    /**
     * Cumulative times are 1, 2, 5 and 6 seconds with failure counts 1, 2, 2 and 3. The first
     * retry comes 2 seconds after the first failure and the next one 4 seconds after the second,
     * so each wait doubles.
     */
    @Test
    public void failedLoadsRetryAfterDoublingDelays() {
        serviceWith("{openInterstitialAd: true, interstitialAdId: ''}");
        assertEquals(1, failedInterstitialLoads());
        idle(1);
        assertEquals(1, failedInterstitialLoads());
        idle(1);
        assertEquals(2, failedInterstitialLoads());
        idle(3);
        assertEquals(2, failedInterstitialLoads());
        idle(1);
        assertEquals(3, failedInterstitialLoads());
    }

    @Test
    public void disabledFormatsAreNotAvailableAndShowNothing() {
        // With every format switched off, nothing is available and none of the show calls produce
        // a callback.
        AppLovinAdService service = serviceWith("{openBannerAd: false, openInterstitialAd: false, openRewardAd: false}");
        assertFalse(service.isInterstitialAdAvailableForTag("x", null));
        assertFalse(service.isIncentivizedAdAvailableForTag("x", null));
        service.showBanner(false, "x", null);
        service.showInterstitialAdForTag("x", null);
        service.showIncentivizedAdForTag("x", null);
        idle(1);
        assertEquals(0, received("callback_interstitialWasShowed").size() + received("callback_rewardedVideoWasShowed").size());
    }
}
