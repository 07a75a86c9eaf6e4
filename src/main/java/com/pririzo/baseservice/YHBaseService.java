/*
 * Lifecycle hooks for SDK services, with empty bodies so a subclass overrides only the hooks it
 * needs. YHSdkManager first calls onCreate on each service with its own section of the settings,
 * then forwards each activity callback to every service in the same fixed order.
 */
package com.pririzo.baseservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;

/**
 * The lifecycle every SDK service hears from YHSdkManager; each hook does nothing unless overridden.
 */
public abstract class YHBaseService {

    /**
     * configObj is this service's section of the settings; JsonObject.get returns null when the
     * key is absent, so an override may receive null.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, JsonElement configObj) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
