// Stand-in for AppLovin MAX full-screen ads (ad service, not rebuilt): a load fills at once on the
// main looper (an empty ad unit id gets no fill); a show plays the loaded ad through and closes it.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    private static final String TAG = "MaxFullscreenAd";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        handler.post(() -> {
            if (adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill for an empty ad unit id"));
                return;
            }
            loadedAd = new MaxAd(adUnitId);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        MaxAd ad = loadedAd;
        loadedAd = null;
        handler.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError("No ad is loaded"));
                return;
            }
            ad.setPlacement(placement);
            Log.d(TAG, "showing " + adUnitId + " at placement " + placement);
            listener.onAdDisplayed(ad);
            played(ad);
            listener.onAdHidden(ad);
        });
    }

    void played(MaxAd ad) {
    }
}
