/*
 * Drives AppActivity as the game's code would, under Robolectric, calling its game-facing methods
 * in turn: SDK start and login, banner, interstitial, rewarded and native ads, event tracking,
 * product sync, a purchase and a natively kept value. Replies for the game come out as log lines
 * on stdout, while availability checks and the kept value are printed directly. Calls answered
 * later are followed by idle() so their callbacks run before the next step.
 */
package com.pririzo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;

/**
 * The game's side, as its C# code would play it: launches AppActivity and calls its methods once
 * each. Every message the game receives shows on stdout as "Unity: YHSdkManager.callback_...(...)".
 * Run: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void playTheGame() {
        // Set before the activity starts so that its startup log lines reach stdout too.
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.notifySdkInit();
        activity.Login();
        activity.DealRealNameVerified();
        activity.ShowBanner(false, "home");
        idle();
        activity.HideBanner();
        System.out.println("interstitial available: " + activity.IsInterstitialAdAvailableForTag("level_end"));
        activity.ShowInterstitialAdForTag("level_end");
        idle();
        System.out.println("rewarded available: " + activity.IsIncentivizedAdAvailableForTag("double_coins"));
        activity.ShowIncentivizedAdForTag("double_coins");
        idle();
        System.out.println("native ad ready: " + activity.IsNativeAdReady());
        activity.ShowNativeAd("menu", 0);
        activity.HideNativeAd();
        activity.ShowAdDebugger();
        activity.Track("level_start");
        activity.Track("level_complete", "3");
        HashMap<String, String> params = new HashMap<>();
        params.put("stars", "2");
        activity.Track("level_complete", params);
        activity.TrackWithEventToken("tutorial_done", "tutdone");
        activity.AddProgressionEvent(1, "level", "3", "");
        activity.SyncNetIapProducts("coins_small,coins_large,remove_noads");
        idle();
        activity.RequestBuy("coins_small");
        idle();
        System.out.println("kept natively under appsflyer_uid: \"" + activity.GetKeyValueFromNativeCode("appsflyer_uid") + "\"");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
