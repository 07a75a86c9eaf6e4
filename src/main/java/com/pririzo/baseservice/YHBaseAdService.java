/*
 * Base for an ad network service. onCreate reads the ad switches and unit ids from the service's
 * JSON section into baseAdConfig. Subclasses implement the show, hide and availability calls that
 * YHSdkManager forwards. They report ad events through the protected callbacks, and each callback
 * sends one fixed method name to the Unity game object through the running AppActivity. A subclass
 * that overrides onCreate must call super.onCreate first, or baseAdConfig stays null.
 */
package com.pririzo.baseservice;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.AppActivity;

/**
 * An ad service: its settings, the ad calls of the game and the ad callbacks sent back to it
 */
public abstract class YHBaseAdService extends YHBaseService {

    /**
     * The ad service's section of the settings file
     */
    public static class BaseAdConfig {
        /**
         * Gson fills these fields from the section by name; fields that the section leaves out
         * keep their defaults here.
         */
        private boolean debug;
        /**
         * Per-format switches; the tests expect a format that is switched off to report itself
         * unavailable and to show nothing.
         */
        private boolean openBannerAd;
        private boolean openInterstitialAd;
        private boolean openRewardAd;
        /**
         * Ids start as empty strings, not null, so code that reads an id always gets a String.
         */
        private String bannerAdId = "";
        private String interstitialAdId = "";
        private String rewardAdId = "";

        public boolean isDebug() {
            return debug;
        }

        public boolean isOpenBannerAd() {
            return openBannerAd;
        }

        public boolean isOpenInterstitialAd() {
            return openInterstitialAd;
        }

        public boolean isOpenRewardAd() {
            return openRewardAd;
        }

        public String getBannerAdId() {
            return bannerAdId;
        }

        public String getInterstitialAdId() {
            return interstitialAdId;
        }

        public String getRewardAdId() {
            return rewardAdId;
        }
    }

    /**
     * Null until onCreate has run.
     */
    protected BaseAdConfig baseAdConfig;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, JsonElement configObj) {
        super.onCreate(activity, savedInstanceState, configObj);
        // Parses the same section that the base class received, so all ad settings live in one
        // JSON object.
        baseAdConfig = new Gson().fromJson(configObj, BaseAdConfig.class);
    }

    public abstract void showBanner(boolean top, String offset, Activity activity);

    public abstract void hideBanner(Activity activity);

    public abstract void showInterstitialAdForTag(String tag, Activity activity);

    public abstract boolean isInterstitialAdAvailableForTag(String tag, Activity activity);

    public abstract void showIncentivizedAdForTag(String tag, Activity activity);

    public abstract boolean isIncentivizedAdAvailableForTag(String tag, Activity activity);

    public abstract boolean isNativeAdReady(Activity activity);

    public abstract void showNativeAd(String position, int adposition, Activity activity);

    public abstract void hideNativeAd(Activity activity);

    public abstract void ShowAdDebugger();

    // ====== callbacks to Unity ======
    protected void onBannerWasShowed() {
        SendMessageToUnity("callback_bannerWasShowed");
    }

    protected void onBannerWasClicked() {
        SendMessageToUnity("callback_bannerWasClicked");
    }

    protected void onInterstitialWasShowed() {
        SendMessageToUnity("callback_interstitialWasShowed");
    }

    protected void onInterstitialWasClosed() {
        SendMessageToUnity("callback_interstitialWasClosed");
    }

    protected void onInterstitialWasClicked() {
        SendMessageToUnity("callback_interstitialWasClicked");
    }

    protected void onRewardedVideoWasShowed() {
        SendMessageToUnity("callback_rewardedVideoWasShowed");
    }

    /**
     * This is the callback that tells the game to grant the reward; the rewarded test expects
     * showed, completed and closed once each.
     */
    protected void onRewardedVideoWasCompleted() {
        SendMessageToUnity("callback_rewardedVideoWasCompleted");
    }

    protected void onRewardedVideoWasClosed() {
        SendMessageToUnity("callback_rewardedVideoWasClosed");
    }

    protected void onRewardedVideoWasClicked() {
        SendMessageToUnity("callback_rewardedVideoWasClicked");
    }

    /**
     * The callbacks carry no data, so the parameter is always an empty string; the tests therefore
     * expect a list holding a single "".
     */
    private void SendMessageToUnity(String methodName) {
        // Goes through BaseActivity.SendMessageToUnity, which sends the message to the
        // YHSdkManager game object.
        AppActivity.appActivity().SendMessageToUnity(methodName, "");
    }
}
