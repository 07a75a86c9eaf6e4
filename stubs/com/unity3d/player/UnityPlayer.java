// Stand-in for the Unity engine's player (not rebuilt): logs each message the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String param) {
        Log.i(TAG, gameObject + "." + method + "(" + param + ")");
    }
}
