// Stand-in for the AppLovin SDK configuration (ad service, not rebuilt): carries nothing here.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
