package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game engine's player class, which the engine itself provides in a game: the
 * library only touches its static current activity to learn that the engine is there. Compiled for
 * the library's build and tests, kept out of the library's jar.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
