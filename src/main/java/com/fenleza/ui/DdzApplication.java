/*
 * Stores the running Application in a static field during onCreate; getInstance returns null
 * before then.
 */
package com.fenleza.ui;

import android.app.Application;

public class DdzApplication extends Application {

    private static DdzApplication me;

    public static DdzApplication getInstance() {
        return me;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
    }

}
