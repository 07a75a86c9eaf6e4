// Stand-in for an AppLovin MAX reward (ad service, not rebuilt).
package com.applovin.mediation;

public class MaxReward {
}
