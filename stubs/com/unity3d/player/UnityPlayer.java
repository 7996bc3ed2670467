package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer (the host engine is not rebuilt here): a message
 * for the engine is written to the Android log, so a run shows what reached it.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unlike Unity, which calls the named GameObject's method, nothing runs here.
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
