/*
 * Adapts AppLovin MAX to the YHBaseAdService interface. onCreate sets the user identifier from a
 * native-code key, initializes the SDK and, only once initialization completes, creates banner,
 * interstitial and rewarded ads for each format switched on in baseAdConfig. Listener callbacks
 * keep per-format ready flags and network names current and report show, click and close events
 * through base-class hooks; failed interstitial and rewarded loads retry with a growing delay
 * capped at 64 seconds, and closed or display-failed ads preload the next one. The show and
 * availability methods read those flags and join a tag with the last loaded network name into a
 * MAX placement string. Native ads are not supported.
 */
package com.pririzo.applovin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.gson.JsonElement;
import com.pririzo.AppActivity;
import com.pririzo.baseservice.YHBaseAdService;

import java.util.concurrent.TimeUnit;

public class AppLovinAdService extends YHBaseAdService {
    /**
     * Set in onCreate; later used for the banner container lookup and the mediation debugger.
     */
    AppActivity mThisActivity;
    private static String TAG = "YH-ApplovinAdService";
    private MaxAdView mBannerView;
    MaxInterstitialAd maxInterstitialAd;
    /**
     * Number of consecutive interstitial load failures; reset to 0 by a successful load and used
     * as the exponent of the retry delay.
     */
    int mInterstitialRetryAttempt = 0;
    /**
     * True only between onAdLoaded and the next display, hide, load failure or display failure; it
     * is the only check showInterstitialAdForTag makes before showing.
     */
    boolean mIsInterstitialAdReady = false;

    MaxRewardedAd maxRewardedAd;
    int mRewardedRetryAttempt = 0;
    boolean mIsRewardedAdReady = false;
    /**
     * Decides in showBanner and ShowBannerTask whether to reveal the view or request a load.
     */
    boolean mHasBannerLoaded = false;
    /**
     * Network of the latest successful load per format; before any load the placeholder is used,
     * so a tag "menu" yields the placement "menu_empty_network_name".
     */
    String banner_network_name = "empty_network_name";
    String inters_network_name = "empty_network_name";
    String reward_network_name = "empty_network_name";

    // Gives the banner tasks in this package access to the banner view
    MaxAdView getBannerView() {
        return mBannerView;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, JsonElement configObj) {
        super.onCreate(activity, savedInstanceState, configObj);
        mThisActivity = (AppActivity) activity;
        String appsFlyerUid = mThisActivity.GetKeyValueFromNativeCode("appsflyer_uid");
        // A missing or empty id only skips the identifier and the BI login; SDK initialization
        // continues either way.
        if(appsFlyerUid == null || appsFlyerUid.equals("")) {
            Log.d(TAG, "onCreate: appsflyer_uid is null");
        } else {
            Log.d(TAG, "onCreate: appsflyer_uid: " + appsFlyerUid);
            AppLovinSdk.getInstance(activity).setUserIdentifier(appsFlyerUid);

            MaxBI.loginBI(appsFlyerUid);
        }
        AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(false);
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // Ads are created only inside this callback, so until initialization completes the ready
        // flags stay false and the ad fields stay null.
        AppLovinSdk.getInstance(activity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                Log.d(TAG, "AppLovin SDK is initialized, start loading ads !");
                // In debug configurations the mediation debugger opens automatically on every
                // initialization.
                if (baseAdConfig.isDebug()) {
                    AppLovinSdk.getInstance(activity).showMediationDebugger();
                }

                //  Start loading ads
                loadAd(activity);
            }
        });
    }

    /**
     * A format whose switch is off is never created, so its ad field stays null and its ready flag
     * stays false.
     */
    private void loadAd(Activity activity) {
        if (baseAdConfig.isOpenBannerAd()) {
            loadBanner(activity);
        }

        if (baseAdConfig.isOpenInterstitialAd()) {
            loadInterstitialAd(activity);
        }

        if (baseAdConfig.isOpenRewardAd()) {
            loadReward(activity);
        }
    }

    /**
     * The listener captures this activity, so load retries always run against the activity passed
     * at setup.
     */
    private void loadInterstitialAd(final Activity activity) {
        maxInterstitialAd = new MaxInterstitialAd(baseAdConfig.getInterstitialAdId(), activity);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Interstitial ad is ready to be shown. maxInterstitialAd.isReady() will now return 'true'

                // Reset retry attempt
                mInterstitialRetryAttempt = 0;

                mIsInterstitialAdReady = true;
                inters_network_name = ad.getNetworkName();
                Log.d(TAG, "Interstitial onAdLoaded: " + inters_network_name);


            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // Interstitial ad failed to load
                // Retry with exponentially higher delays up to a maximum delay of 64 seconds
                Log.d(TAG, "Interstitial onAdLoadFailed: " + maxError.getMessage() );

                mInterstitialRetryAttempt++;
                mIsInterstitialAdReady = false;

                // Delay is 2^min(6, attempts) seconds: 1st failure waits 2 s, 2nd 4 s, 3rd 8 s,
                // and the 6th and every later failure wait 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mInterstitialRetryAttempt)));

                // A Handler built without a Looper posts to the current thread's looper; the inner
                // runOnUiThread then makes sure the reload itself runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                maxInterstitialAd.loadAd();
                            }
                        });
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "Interstitial onAdDisplayed: ");
                // Cleared on display so availability reports false while the ad is on screen and
                // until the next load succeeds.
                mIsInterstitialAdReady = false;
                onInterstitialWasShowed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Interstitial ad is hidden. Pre-load the next ad.
                Log.d(TAG, "Interstitial onAdHidden: ");

                mIsInterstitialAdReady = false;
                onInterstitialWasClosed();
                // The next interstitial is requested right after the close hook, so a new one can
                // be ready for the next break.
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "Interstitial onAdClicked: ");
                onInterstitialWasClicked();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                // Interstitial ad failed to display. Load the next ad.
                Log.d(TAG, "Interstitial onAdDisplayFailed: " + maxError.getMessage());
                mIsInterstitialAdReady = false;
                // A display failure reloads without calling any base-class hook, so the game gets
                // no shown or closed event for this attempt.
                maxInterstitialAd.loadAd();
            }
        });

        // Load the first ad
        maxInterstitialAd.loadAd();
    }

    private void loadReward(Activity activity) {

        maxRewardedAd = MaxRewardedAd.getInstance(baseAdConfig.getRewardAdId(), activity);
        maxRewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

                Log.d(TAG, "onRewardedVideoCompleted: ");
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

                Log.d(TAG, "onUserRewarded: ");

                // The base-class completion hook fires on reward grant; onRewardedVideoCompleted
                // above only logs.
                onRewardedVideoWasCompleted();
            }

            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
                // Reset retry attempt
                mIsRewardedAdReady = true;
                mRewardedRetryAttempt = 0;

                reward_network_name = maxAd.getNetworkName();
                Log.d(TAG, "Rewarded onAdLoaded: " + reward_network_name);
                Log.d(TAG, "getPlacement: " + maxAd.getPlacement());
                Log.d(TAG, "getNetworkName: " + maxAd.getNetworkName());
                Log.d(TAG, "getNetworkPlacement: " + maxAd.getNetworkPlacement());

                Log.d(TAG, "onAdLoaded: " + maxRewardedAd.isReady());
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Rewarded ad failed to load
                // Retry with exponentially higher delays up to a maximum delay of 64 seconds

                Log.d(TAG, "Rewarded onAdLoadFailed: " + error.getMessage());

                mRewardedRetryAttempt++;
                mIsRewardedAdReady = false;

                // Same schedule as the interstitial retry: 2, 4, 8, 16, 32, then 64 seconds for
                // every further failure.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRewardedRetryAttempt)));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maxRewardedAd.loadAd();

                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                mIsRewardedAdReady = false;
                Log.d(TAG, "Rewarded onAdDisplayed: ");
                onRewardedVideoWasShowed();
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                // Rewarded ad is hidden. Pre-load the next ad
                Log.d(TAG, "Rewarded onAdHidden: ");
                mIsRewardedAdReady = false;
                // The reload is requested before the close hook runs, so the hook already sees a
                // load in progress.
                maxRewardedAd.loadAd();
                onRewardedVideoWasClosed();
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
                Log.d(TAG, "Rewarded onAdClicked: ");
                onRewardedVideoWasClicked();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                // Rewarded ad failed to display. Load the next ad.
                Log.d(TAG, "Rewarded onAdDisplayFailed: " + error.getMessage());
                mIsRewardedAdReady = false;
                maxRewardedAd.loadAd();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                //  Do Nothing
            }
        });

        // Load the first rewarded ad
        maxRewardedAd.loadAd();

    }

    /**
     * Builds the banner view and places it in the container, but requests no ad; the first load
     * happens in showBanner.
     */
    private void loadBanner(Activity activity) {
        mBannerView = new MaxAdView(baseAdConfig.getBannerAdId(), activity);

        

        // Set listener
        mBannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                Log.d(TAG, "onAdExpanded: ");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                Log.d(TAG, "onAdCollapsed: ");
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // MAX Ad is ready to be shown.
                banner_network_name = ad.getNetworkName();
                Log.d(TAG, "Banner onAdLoaded: " + banner_network_name);

                mHasBannerLoaded = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // MAX Ad failed to load.
                Log.d(TAG, "Banner onAdLoadFailed: " + error.getMessage());
                // No retry is scheduled for banners; the next showBanner call requests a new load.
                mHasBannerLoaded = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "Banner onAdDisplayed: ");
                onBannerWasShowed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "onAdHidden: ");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "Banner onAdClicked: ");
                onBannerWasClicked();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG, "onAdDisplayFailed: " + error.getMessage());

            }
        });

        // 50 dp converted for the screen density, e.g. 150 px at density 3.0.
        int heightPx = AppLovinSdkUtils.dpToPx(activity, 50);

        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        mBannerView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // The activity's ad view must contain bannerContainer; its existing children are removed
        // so this banner is its only child.
        ViewGroup rootView = mThisActivity.getAdView().findViewById(R.id.bannerContainer);

        rootView.removeAllViews();
        rootView.setVisibility(View.VISIBLE);
        rootView.addView(mBannerView);
    }

    @Override
    public void showBanner(boolean top, String offset, Activity activity) {
        // Does nothing when banners are switched off, even though a view may exist.
        if (!baseAdConfig.isOpenBannerAd()) return;

        if (mBannerView != null && offset!=null && !offset.isEmpty()) {
            // Placement is the offset and network name joined by an underscore, e.g. offset "home"
            // and network "N" give "home_N".
            mBannerView.setPlacement(offset+"_"+banner_network_name);
            Log.d(TAG, "showBanner: " + offset+"_"+banner_network_name);
        }

        // A loaded banner is made visible and refreshing; otherwise only a load is requested and
        // visibility is left unchanged.
        if (mHasBannerLoaded) {
            mBannerView.setVisibility(View.VISIBLE);
            mBannerView.startAutoRefresh();
        } else {
            if (mBannerView != null) {
                mBannerView.loadAd();
            }
        }

    }

    @Override
    public void hideBanner(Activity activity) {
        if (!baseAdConfig.isOpenBannerAd()) return;
        // The view is null when banners were disabled at startup or the SDK has not finished
        // initializing.
        if (mBannerView == null) return;
        mBannerView.setVisibility(View.GONE);
        mBannerView.stopAutoRefresh();
    }


    @Override
    public void showInterstitialAdForTag(String tag, Activity activity) {
        // When the flag is false the call is silently ignored; a null or empty tag shows the ad
        // with no placement.
        if (mIsInterstitialAdReady) {
            if (tag!=null && !tag.isEmpty()) {
                maxInterstitialAd.showAd(tag+"_"+inters_network_name);
                Log.d(TAG, "showInterstitialAdForTag: " + tag+"_"+inters_network_name);
            } else {
                maxInterstitialAd.showAd();
            }

        }
    }

    @Override
    public boolean isInterstitialAdAvailableForTag(String tag, Activity activity) {
        // A disabled format reports false even if its flag is set; otherwise the result is the
        // ready flag.
        if (!baseAdConfig.isOpenInterstitialAd()) return false;
        return mIsInterstitialAdReady;
    }

    @Override
    public void showIncentivizedAdForTag(String tag, Activity activity) {
        // Same logic as the interstitial: ignored unless ready, with a placement only for a
        // non-empty tag.
        if (mIsRewardedAdReady){
            if (tag!=null && !tag.isEmpty()) {
                maxRewardedAd.showAd(tag+"_"+reward_network_name);
                Log.d(TAG, "showIncentivizedAdForTag: " + tag+"_"+reward_network_name);
            } else {
                maxRewardedAd.showAd();
            }

        }
    }

    @Override
    public boolean isIncentivizedAdAvailableForTag(String tag, Activity activity) {
        if (!baseAdConfig.isOpenRewardAd()) return false;

        return mIsRewardedAdReady;
    }

    @Override
    public boolean isNativeAdReady(Activity activity) {
        // Native ads are not supported here: readiness is always false and show and hide do
        // nothing.
        return false;
    }

    @Override
    public void showNativeAd(String position, int adposition, Activity activity) {

    }

    @Override
    public void hideNativeAd(Activity activity) {

    }

    @Override
    public void ShowAdDebugger() {
        // Uses the activity stored in onCreate, so it requires onCreate to have run.
        AppLovinSdk.getInstance( mThisActivity).showMediationDebugger();
    }
}
