/*
 * Runnable that shows the service's interstitial without a placement and without checking the
 * ready flag.
 */
package com.pririzo.applovin;

class ShowInterstitialTask implements Runnable {
    final AppLovinAdService service;

    ShowInterstitialTask(AppLovinAdService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.maxInterstitialAd.showAd();
    }
}
