package com.unity3d.player;

/**
 * Stand-in for the Unity engine's native player activity: only its place in the class tree.
 */
public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
