package com.vpn.vpnlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * Replacement for the VPN library's manager (the library is not served). The consent calls go to
 * Android's VpnService; the tunnel itself is a device and gets a plain stand-in: startVpn with a
 * config connects, and the result is posted on the main looper after the call returns, as a real
 * connection completes later.
 */
public class VpnManager {
    public static VpnNotifyConfig config;
    private static VpnManager instance;
    private boolean connected = false;

    public static void setConfig(VpnNotifyConfig notifyConfig) {
        config = notifyConfig;
    }

    public static VpnManager getInstance() {
        if (instance == null) instance = new VpnManager();
        return instance;
    }

    /**
     * True when Android asks no consent before this app may run a VPN.
     */
    public boolean checkVpnAvailable(Activity activity) {
        return VpnService.prepare(activity) == null;
    }

    public void startRequestActivity(Activity activity) {
        Intent intent = VpnService.prepare(activity);
        if (intent != null) activity.startActivityForResult(intent, 70);
    }

    public boolean isConnected() {
        return connected;
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void startVpn(Context context, String vpnConfig) {
        if (vpnConfig == null || vpnConfig.isEmpty()) {
            post(new ConnectEventFail());
            return;
        }
        connected = true;
        post(new ConnectEvent(true, false));
    }

    public void stopVpn(Context context) {
        connected = false;
        ConnectEvent event = new ConnectEvent(false, false);
        event.in = "0 KB";
        event.out = "0 KB";
        post(event);
    }

    private void post(Object event) {
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(event));
    }
}
