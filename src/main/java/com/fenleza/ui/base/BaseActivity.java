/*
 * Base Activity that sets itself as GameState.activity on create, start and resume, so that field
 * tracks the latest activity to reach any of those steps. onCreate also sets GameState.mode to 1
 * and initializes the shared ScreenManager. onResume stores the display's longer and shorter pixel
 * sides.
 */
package com.fenleza.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.fenleza.common.util.ScreenManager;
import com.fenleza.global.GameState;

public class BaseActivity extends Activity {

    protected ScreenManager manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameState.activity = this;
        GameState.mode = 1;

        manager = ScreenManager.getInstance();
        manager.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameState.activity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        GameState.activity = this;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The stored sides do not depend on orientation: a 1080 by 1920 portrait display stores
        // 1920 as screenLong and 1080 as screenShort, the same as in landscape.
        if (metric.widthPixels > metric.heightPixels) {
            GameState.screenLong = metric.widthPixels;
            GameState.screenShort = metric.heightPixels;
        } else {
            GameState.screenLong = metric.heightPixels;
            GameState.screenShort = metric.widthPixels;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
    }

    public void finishActivity() {
        finish();
    }
}
