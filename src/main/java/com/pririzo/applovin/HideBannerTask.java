/*
 * Runnable that hides the service's banner and stops its refresh, like hideBanner without its
 * config and null checks.
 */
package com.pririzo.applovin;

import android.view.View;

class HideBannerTask implements Runnable {
    final AppLovinAdService service;

    HideBannerTask(AppLovinAdService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.getBannerView().setVisibility(View.GONE);
        service.getBannerView().stopAutoRefresh();
    }
}
