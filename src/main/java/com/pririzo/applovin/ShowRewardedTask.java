/*
 * Runnable that shows the service's rewarded ad without a placement or a ready check.
 */
package com.pririzo.applovin;

class ShowRewardedTask implements Runnable {
    final AppLovinAdService service;

    ShowRewardedTask(AppLovinAdService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.maxRewardedAd.showAd();
    }
}
