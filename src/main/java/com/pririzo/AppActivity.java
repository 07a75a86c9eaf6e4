/*
 * Connects the app's main activity to the shared YHSdkManager. It forwards every lifecycle
 * callback, activity and permission results, and game-facing calls (login,
 * banner/interstitial/rewarded/native ads, event tracking, purchases, real-name verification) to
 * the manager, passing itself as context. onCreate must run first: it stores the static instance,
 * registers the activity with ActivityStackManager and fetches the manager that every other
 * override dereferences. onDestroy unregisters the activity and notifies the manager before the
 * framework teardown.
 */
package com.pririzo;

import android.content.Intent;
import android.os.Bundle;

import com.pririzo.core.YHSdkManager;
import com.pririzo.util.ActivityStackManager;

import java.util.HashMap;

/**
 * AppActivity类，继承自BaseActivity
 * 代表应用程序的主要Activity，负责管理应用程序的生命周期和与YHSdkManager的交互
 */
public class AppActivity extends BaseActivity {

    // 存储AppActivity的一个引用，以便在应用程序的其他部分访问它
    protected static AppActivity appActivity = null;

    /**
     * Returns the instance stored by onCreate, or null if no AppActivity has been created yet.
     */
    public static AppActivity appActivity() {
        return appActivity;
    }

    /**
     * Assigned only in onCreate, so calling any forwarding method below before onCreate throws a
     * NullPointerException.
     */
    private YHSdkManager yhSdkManager;
    private static String TAG = "YH-AppActivity";

    /**
     * 重载BaseActivity的初始化方法，此处为空实现
     */
    @Override
    protected void Init() {

    }

    // ====== 生命周期方法 ======
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so appActivity() callers only see an instance whose base
        // initialisation has finished.
        appActivity = this;
        ActivityStackManager.getInstance().pushActivity(this);

        this.yhSdkManager = YHSdkManager.getInstance();
        // No config element is passed from here; the manager gets only the activity and the saved
        // state, which is null on a fresh start.
        this.yhSdkManager.onCreate(this, savedInstanceState, null);
    }


    @Override
    protected void onStart() {
        super.onStart();
        this.yhSdkManager.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.yhSdkManager.onRestart(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        this.yhSdkManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.yhSdkManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.yhSdkManager.onStop(this);
    }
    @Override
    protected void onDestroy() {
        // Both steps run before super.onDestroy, so the stack manager and the SDK still see a live
        // activity when they release it.
        ActivityStackManager.getInstance().popActivity(this);
        this.yhSdkManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then the manager gets the same request code,
        // result code and intent.
        this.yhSdkManager.onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions and grant arrays are passed on unchanged and in the same order, so index
        // i of each still refers to the same permission.
        this.yhSdkManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 调用SDK登录
     */
    @Override
    public void Login() {
        this.yhSdkManager.onLogin(this);
    }

    /**
     * 显示横幅广告
     */
    @Override
    public void ShowBanner(boolean top, String offset) {
        // Arguments are passed through untouched; the AppLovin service's showBanner, for instance,
        // ignores top and uses a non-empty offset as a placement prefix.
        this.yhSdkManager.showBanner(top, offset, this);
    }

    /**
     * 隐藏横幅广告
     */
    @Override
    public void HideBanner() {
        this.yhSdkManager.hideBanner(this);

    }

    @Override
    public void ShowInterstitialAdForTag(String tag) {
        this.yhSdkManager.showInterstitialAdForTag(tag, this);
    }

    @Override
    public boolean IsInterstitialAdAvailableForTag(String tag) {
        // Reports whatever the manager decides; nothing is cached here, so each call asks again.
        return this.yhSdkManager.isInterstitialAdAvailableForTag(tag, this);
    }

    @Override
    public void ShowIncentivizedAdForTag(String tag) {
        this.yhSdkManager.showIncentivizedAdForTag(tag, this);
    }

    @Override
    public boolean IsIncentivizedAdAvailableForTag(String tag) {
        return this.yhSdkManager.isIncentivizedAdAvailableForTag(tag, this);
    }

    /**
     * 检查原生广告是否准备就绪
     */
    @Override
    public boolean IsNativeAdReady() {
        return this.yhSdkManager.isNativeAdReady(this);
    }

    /**
     * 显示原生广告
     */
    @Override
    public void ShowNativeAd(String position, int adposition) {
        this.yhSdkManager.showNativeAd(position, adposition, this);
    }

    /**
     * 隐藏原生广告
     */
    @Override
    public void HideNativeAd() {
        this.yhSdkManager.hideNativeAd(this);
    }

    /**
     * 显示广告调试器
     */
    @Override
    public void ShowAdDebugger() {
        this.yhSdkManager.ShowAdDebugger();
    }

    /**
     * The three Track overloads differ only in payload: event name alone, name with one value, or
     * name with a key/value map.
     */
    @Override
    public void Track(String event) {
        this.yhSdkManager.Track(event);

    }

    @Override
    public void Track(String event, String value) {
        this.yhSdkManager.Track(event, value);
        
    }

    @Override
    public void Track(String event, HashMap<String, String> params) {
        this.yhSdkManager.Track(event, params);

    }

    @Override
    public void TrackWithEventToken(String event, String token) {
        this.yhSdkManager.TrackWithEventToken(event, token);

    }

    @Override
    public void AddProgressionEvent(int event, String value, String progress, String screenShot) {
        // The int event code and the three strings go to the manager as they are; no validation
        // happens here.
        this.yhSdkManager.AddProgressionEvent(event, value, progress, screenShot);
    }

    @Override
    public void DealRealNameVerified() {
        this.yhSdkManager.doDealRealNameVerified(this);
    }

    /**
     * 通知SDK模块的初始化函数被调用了
     */
    public void notifySdkInit() {
        // Unlike the surrounding overrides this method is declared here, so it is reachable only
        // through an AppActivity reference such as appActivity().
        this.yhSdkManager.onSDKInit(this);
    }

    @Override
    public void RequestBuy(String productId) {
        this.yhSdkManager.RequestBuy(productId);
    }

    @Override
    public void SyncNetIapProducts(String products) {
        // The base class processes the product string before the manager receives the same string.
        super.SyncNetIapProducts(products);
        this.yhSdkManager.SyncNetIapProducts(products);
    }
}
