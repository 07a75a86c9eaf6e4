// Stand-in for a loaded AppLovin MAX ad (ad service, not rebuilt): every fill comes from one network.
package com.applovin.mediation;

public class MaxAd {
    public static final String NETWORK_NAME = "AppLovin";
    private final String adUnitId;
    private String placement;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getNetworkName() {
        return NETWORK_NAME;
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
