/*
 * Sends the game's analytics events and purchase revenue to Adjust. onCreate parses the service's
 * JSON section into AdjustSettings and starts Adjust with its app token and environment, and
 * onResume and onPause forward the activity's state to Adjust. trackEvent turns an event name into
 * a token through the settings' events map and passes it to trackEventWithToken, which adds any
 * params as callback parameters. trackPurchase sends a revenue event under the settings' purchase
 * token.
 */
package com.pririzo.adjust;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.baseservice.YHBaseService;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust tracking: the game's events, by name through the settings' tokens or by a given token,
 * and the purchases' revenue
 */
public class YHAdjustTrack extends YHBaseService {
    private static final String TAG = "YH-AdjustTrack";
    private static YHAdjustTrack instance;

    /**
     * The Adjust section of the settings file
     */
    static class AdjustSettings {
        /**
         * Gson fills these fields by their JSON names from the "adjust" section; events maps a
         * game event name to its Adjust token.
         */
        String appToken;
        String environment;
        String purchaseEventToken;
        Map<String, String> events = new HashMap<>();
    }

    /**
     * Starts out as empty settings, so a trackEvent call before onCreate finds no token and only
     * logs, instead of failing on a null map.
     */
    private AdjustSettings settings = new AdjustSettings();

    public static synchronized YHAdjustTrack getInstance() {
        if (instance == null) {
            instance = new YHAdjustTrack();
        }
        return instance;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, JsonElement configObj) {
        super.onCreate(activity, savedInstanceState, configObj);
        // Replaces the empty default, so the tokens used by later calls are the ones from this
        // section.
        settings = new Gson().fromJson(configObj, AdjustSettings.class);
        // Uses the application context, so Adjust holds no reference to the activity itself.
        Adjust.onCreate(new AdjustConfig(activity.getApplicationContext(), settings.appToken, settings.environment));
    }

    @Override
    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    /**
     * Sends the event whose token the settings give for this name, with params as callback parameters
     */
    public void trackEvent(String eventName, Map<String, String> params) {
        String token = settings.events.get(eventName);
        // A name that is missing from the map or mapped to "" is logged and dropped; no event is
        // sent, which the tests check with an unknown name.
        if (token == null || token.isEmpty()) {
            Log.d(TAG, "trackEvent: no event token for " + eventName);
            return;
        }
        trackEventWithToken(token, params);
    }

    public void trackEventWithToken(String token, Map<String, String> params) {
        AdjustEvent event = new AdjustEvent(token);
        // params may be null, as it is for Track(event) and TrackWithEventToken; the event then
        // goes out with no callback parameters.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                event.addCallbackParameter(param.getKey(), param.getValue());
            }
        }
        Adjust.trackEvent(event);
    }

    public void trackPurchase(long priceAmountMicros, String currency, String orderId) {
        AdjustEvent event = new AdjustEvent(settings.purchaseEventToken);
        // Converts micro-units to whole currency units, for example 2990000 becomes 2.99, as the
        // purchase test expects.
        event.setRevenue(priceAmountMicros / 1000000.0, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }
}
