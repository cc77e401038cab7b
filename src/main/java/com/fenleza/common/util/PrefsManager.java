/*
 * Gives one shared entry point to the game's private preference file named doudizhu, always
 * reached through the application instance.
 */
package com.fenleza.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenleza.ui.DdzApplication;

/**
 * The game's saved settings and stats.
 */
public class PrefsManager {
    private static PrefsManager instance;

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return DdzApplication.getInstance().getSharedPreferences("doudizhu", Context.MODE_PRIVATE);
    }

    /**
     * Each call starts a new editor, so changes stay unsaved until that editor is committed or
     * applied.
     */
    public SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }
}
