/*
 * Runnable form of showBanner's visibility logic: reveals and refreshes a loaded banner, or
 * requests a load and immediately marks the banner loaded, so the next run takes the show branch.
 */
package com.pririzo.applovin;

import android.view.View;

class ShowBannerTask implements Runnable {
    final AppLovinAdService service;

    ShowBannerTask(AppLovinAdService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.mHasBannerLoaded) {
            service.getBannerView().setVisibility(View.VISIBLE);
            service.getBannerView().startAutoRefresh();
        } else {
            if (service.getBannerView() != null) {
                service.getBannerView().loadAd();
                service.mHasBannerLoaded = true;
            }
        }
    }
}
