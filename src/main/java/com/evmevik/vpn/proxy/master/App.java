/*
 * Application class that installs the VPN notification config and turns on Firebase tracking
 * before VpnApp.onCreate runs, then calls AdsHelper.onApplicationCreate after it. The config names
 * Main as the activity and uses the launcher icon for both the connected and not-connected states.
 * It lists this app and two system packages as disabled apps. It also supplies the connection
 * timeout that UpdateReceiver and TimeoutWorker read through VpnManager.config.
 */
package com.evmevik.vpn.proxy.master;

import com.android.VpnApp;
import com.android.activity.AdsHelper;
import com.android.utils.FirebaseHelper;
import com.vpn.vpnlib.VpnManager;
import com.vpn.vpnlib.VpnNotifyConfig;

import lib.R;

public class App extends VpnApp {
    @Override
    public void onCreate() {
        VpnManager.setConfig(new VpnNotifyConfig() {
            @Override
            public Class getActivity() {
                return Main.class;
            }

            @Override
            public String[] getDisableAppList() {
                return new String[]{
                        App.this.getPackageName(),
                        "com.google.android.gms",
                        "com.android.vending"
                };
            }

            @Override
            public int getConnectedIcon() {
                return R.mipmap.ic_launcher;
            }

            @Override
            public long getConnectionTimeOut() {
                // 48 hours
                return 172_800_000L;
            }

            @Override
            public int getNotConnectedIcon() {
                return R.mipmap.ic_launcher;
            }
        });
        FirebaseHelper.doTracking = true;

        super.onCreate();
        AdsHelper.getInstance().onApplicationCreate(this);
    }
}
