/*
 * Central hub between the game's activity and the SDK services. onCreate loads the JSON settings,
 * reads the stored user data, builds the AppLovin ad service, the Google payment service and the
 * Adjust singleton, and hands each one its own settings section. Each lifecycle method then loops
 * over the same list. The game-facing methods forward to the ad service, the payment service or
 * Adjust, and the account methods reply to Unity directly. The NoAds flag in YHUserData suppresses
 * banners and interstitials, but not rewarded videos. onCreate must run before any other method,
 * because adService, payment and services are null until it does.
 */
package com.pririzo.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pririzo.BaseActivity;
import com.pririzo.YHUserData;
import com.pririzo.adjust.YHAdjustTrack;
import com.pririzo.applovin.AppLovinAdService;
import com.pririzo.baseservice.YHBaseAdService;
import com.pririzo.baseservice.YHBasePayment;
import com.pririzo.baseservice.YHBaseService;
import com.pririzo.googleplay.YHGooglePaymentV3;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the SDK services from the settings file and hands them the game's calls and the
 * activity's lifecycle
 */
public class YHSdkManager {
    private static final String TAG = "YH-SdkManager";
    /**
     * Read from the app's assets only when onCreate is given no settings object.
     */
    private static final String CONFIG_FILE = "yhsdk_config.json";
    private static YHSdkManager instance;

    /**
     * These three fields are set only in onCreate; a lifecycle or game call made before it would
     * fail on null.
     */
    private YHBaseAdService adService;
    private YHBasePayment payment;
    private List<YHBaseService> services;

    public static synchronized YHSdkManager getInstance() {
        if (instance == null) {
            instance = new YHSdkManager();
        }
        return instance;
    }

    /**
     * config: the settings; null reads them from the assets' settings file
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, JsonObject config) {
        if (config == null) {
            // try-with-resources closes the asset stream even when parsing throws.
            try (Reader reader = new InputStreamReader(activity.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
                config = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                // A missing or unreadable file stops start-up here, since no service could be
                // configured without it.
                throw new IllegalStateException("can't read " + CONFIG_FILE, e);
            }
        }
        // Must come before anything reads YHUserData, because getGuestId and writeData rely on the
        // preferences that readData opens.
        YHUserData.getInstance().readData(activity);
        // The ad and payment services are created anew on each onCreate, while Adjust stays a
        // single process-wide instance.
        adService = new AppLovinAdService();
        payment = new YHGooglePaymentV3();
        // The order of this list is the order in which every lifecycle hook reaches the services.
        services = Arrays.asList(adService, payment, YHAdjustTrack.getInstance());
        // Each service gets only its own section: "applovin", "payment" or "adjust".
        adService.onCreate(activity, savedInstanceState, config.get("applovin"));
        payment.onCreate(activity, savedInstanceState, config.get("payment"));
        YHAdjustTrack.getInstance().onCreate(activity, savedInstanceState, config.get("adjust"));
    }

    // ====== lifecycle ======
    public void onStart(Activity activity) {
        // Every lifecycle method loops over the same list in the same order, so services are
        // notified ad, payment, then Adjust.
        for (YHBaseService service : services) service.onStart(activity);
    }

    public void onRestart(Activity activity) {
        for (YHBaseService service : services) service.onRestart(activity);
    }

    public void onResume(Activity activity) {
        for (YHBaseService service : services) service.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (YHBaseService service : services) service.onPause(activity);
    }

    public void onStop(Activity activity) {
        for (YHBaseService service : services) service.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        for (YHBaseService service : services) service.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (YHBaseService service : services) service.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (YHBaseService service : services) service.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    // ====== account ======
    public void onLogin(BaseActivity activity) {
        // The guest id is created on the first login and stored, so after a restart the game
        // receives the same UUID string again.
        activity.SendMessageToUnity("callback_loginSuccess", YHUserData.getInstance().getGuestId());
    }

    /**
     * This build has no real-name service, so every player counts as verified
     */
    public void doDealRealNameVerified(BaseActivity activity) {
        activity.SendMessageToUnity("callback_realNameVerified", "");
    }

    public void onSDKInit(BaseActivity activity) {
        // Tells the game the NoAds state as the text "true" or "false".
        activity.SendMessageToUnity("callback_sdkInit", String.valueOf(YHUserData.getInstance().isNoAds()));
    }

    // ====== ads: no banner and no interstitial once NoAds is bought ======
    public void showBanner(boolean top, String offset, Activity activity) {
        // Once NoAds has been bought, the call is dropped and no banner callback follows.
        if (YHUserData.getInstance().isNoAds()) return;
        adService.showBanner(top, offset, activity);
    }

    public void hideBanner(Activity activity) {
        // Hiding is never gated, so a banner shown before the purchase can still be hidden.
        adService.hideBanner(activity);
    }

    public void showInterstitialAdForTag(String tag, Activity activity) {
        // The interstitial is suppressed in the same way, but showIncentivizedAdForTag below is
        // not, because rewarded videos stay available after NoAds.
        if (YHUserData.getInstance().isNoAds()) return;
        adService.showInterstitialAdForTag(tag, activity);
    }

    public boolean isInterstitialAdAvailableForTag(String tag, Activity activity) {
        return adService.isInterstitialAdAvailableForTag(tag, activity);
    }

    public void showIncentivizedAdForTag(String tag, Activity activity) {
        adService.showIncentivizedAdForTag(tag, activity);
    }

    public boolean isIncentivizedAdAvailableForTag(String tag, Activity activity) {
        return adService.isIncentivizedAdAvailableForTag(tag, activity);
    }

    public boolean isNativeAdReady(Activity activity) {
        return adService.isNativeAdReady(activity);
    }

    public void showNativeAd(String position, int adposition, Activity activity) {
        adService.showNativeAd(position, adposition, activity);
    }

    public void hideNativeAd(Activity activity) {
        adService.hideNativeAd(activity);
    }

    public void ShowAdDebugger() {
        adService.ShowAdDebugger();
    }

    // ====== tracking ======
    public void Track(String event) {
        YHAdjustTrack.getInstance().trackEvent(event, null);
    }

    public void Track(String event, String value) {
        Map<String, String> params = new HashMap<>();
        // The single value goes under the key "value", for example Track("level_complete", "3")
        // sends the params {value=3}.
        params.put("value", value);
        YHAdjustTrack.getInstance().trackEvent(event, params);
    }

    public void Track(String event, HashMap<String, String> params) {
        YHAdjustTrack.getInstance().trackEvent(event, params);
    }

    public void TrackWithEventToken(String event, String token) {
        // The event name is only logged; the given token is sent as-is, with no lookup in the
        // settings.
        Log.d(TAG, "TrackWithEventToken: " + event);
        YHAdjustTrack.getInstance().trackEventWithToken(token, null);
    }

    public void AddProgressionEvent(int event, String value, String progress, String screenShot) {
        Map<String, String> params = new HashMap<>();
        // Sent under the name "progression", which is looked up in the settings like any other
        // event, so it needs a token entry to be sent at all. The status number becomes text, for
        // example 2 becomes "2".
        params.put("status", String.valueOf(event));
        params.put("value", value);
        params.put("progress", progress);
        params.put("screenShot", screenShot);
        YHAdjustTrack.getInstance().trackEvent("progression", params);
    }

    // ====== purchases ======
    public void SyncNetIapProducts(String products) {
        // Both purchase calls go straight to the payment service, which replies to the game
        // through its own callbacks.
        payment.SyncNetIapProducts(products);
    }

    public void RequestBuy(String productId) {
        payment.RequestBuy(productId);
    }
}
