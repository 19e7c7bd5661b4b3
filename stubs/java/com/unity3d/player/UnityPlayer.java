/*
 * Only logs, unlike Unity, which delivers msg to the named method on the named GameObject.
 */
package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: a message to the game is logged under the tag "Unity"
 * as obj.method(msg), so every answer the shell gives the game can be read.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + "(" + msg + ")");
    }
}
