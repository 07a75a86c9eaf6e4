package com.pririzo.applovin;

import android.util.Log;

/**
 * The user id that ad revenue reports are kept under
 */
public class MaxBI {
    private static final String TAG = "YH-MaxBI";
    static String biUserId;

    public static void loginBI(String userId) {
        biUserId = userId;
        Log.d(TAG, "loginBI: " + userId);
    }
}
