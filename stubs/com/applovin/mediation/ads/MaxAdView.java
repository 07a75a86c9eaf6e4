// Stand-in for the AppLovin MAX banner view (ad service, not rebuilt): a load fills at once on the
// main looper (an empty ad unit id gets no fill), and a click on the view is an ad click.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends RelativeLayout {
    private static final String TAG = "MaxAdView";
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private String placement;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (ad != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
        Log.d(TAG, "placement: " + placement);
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill for an empty ad unit id"));
                return;
            }
            ad = new MaxAd(adUnitId);
            ad.setPlacement(placement);
            listener.onAdLoaded(ad);
            listener.onAdDisplayed(ad);
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }
}
