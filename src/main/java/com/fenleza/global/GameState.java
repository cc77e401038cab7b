package com.fenleza.global;

import android.app.Activity;

/**
 * State shared across the game: the activity in front, the game mode and the screen's sides.
 */
public class GameState {
    public static Activity activity;
    public static int mode;
    public static int screenLong;
    public static int screenShort;
}
