package com.android;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * Base Application of the VPN apps. The screens and UpdateReceiver call WorkManager.getInstance()
 * without a context, so WorkManager is initialised here, at the app's start.
 */
public class VpnApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        WorkManager.initialize(this, new Configuration.Builder().build());
    }
}
