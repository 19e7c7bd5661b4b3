package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity (the engine is not rebuilt here): a plain
 * Activity that the game shell extends.
 */
public class UnityPlayerActivity extends Activity {
}
