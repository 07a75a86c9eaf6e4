package com.pririzo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The Unity player activity with the methods the game calls; AppActivity forwards them to the SDK.
 */
public abstract class BaseActivity extends UnityPlayerActivity {

    // The game object in the Unity scene that receives every callback
    private static final String UNITY_GAME_OBJECT = "YHSdkManager";

    private List<String> iabSkus = new ArrayList<>();
    private View adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Init();
    }

    protected abstract void Init();

    public abstract void Login();

    public abstract void ShowBanner(boolean top, String offset);

    public abstract void HideBanner();

    public abstract void ShowInterstitialAdForTag(String tag);

    public abstract boolean IsInterstitialAdAvailableForTag(String tag);

    public abstract void ShowIncentivizedAdForTag(String tag);

    public abstract boolean IsIncentivizedAdAvailableForTag(String tag);

    public abstract boolean IsNativeAdReady();

    public abstract void ShowNativeAd(String position, int adposition);

    public abstract void HideNativeAd();

    public abstract void ShowAdDebugger();

    public abstract void Track(String event);

    public abstract void Track(String event, String value);

    public abstract void Track(String event, HashMap<String, String> params);

    public abstract void TrackWithEventToken(String event, String token);

    public abstract void AddProgressionEvent(int event, String value, String progress, String screenShot);

    public abstract void DealRealNameVerified();

    public abstract void RequestBuy(String productId);

    /**
     * Keeps the comma-separated product ids the game sells, for getIabSkus
     */
    public void SyncNetIapProducts(String products) {
        iabSkus = new ArrayList<>(Arrays.asList(products.split(",")));
    }

    public List<String> getIabSkus() {
        return iabSkus;
    }

    /**
     * The string kept natively under key, "" when there is none
     */
    public String GetKeyValueFromNativeCode(String key) {
        return getPreferences(MODE_PRIVATE).getString(key, "");
    }

    /**
     * The ad layout holding bannerContainer, laid over the game the first time it is asked for
     */
    public View getAdView() {
        if (adView == null) {
            adView = LayoutInflater.from(this).inflate(R.layout.yh_ad_layout, null);
            addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return adView;
    }

    public void SendMessageToUnity(String methodName, String param) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, methodName, param);
    }
}
