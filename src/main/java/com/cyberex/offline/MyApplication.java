/*
 * Captures the application Context in onCreate and exposes it statically; getAppContext returns
 * null until onCreate has run.
 */
package com.cyberex.offline;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext =getApplicationContext();
    }

    public static Context getAppContext(){
        return appContext;
    }
}
