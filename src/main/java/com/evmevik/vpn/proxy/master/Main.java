/*
 * Main VPN screen built on LibMainActivity. It supplies the select-country and disconnect activity
 * classes, the server URL, layout, feedback email and policy link, and loads banner and
 * full-screen ads on create. The base class drives the state callbacks. Each callback sets the
 * tv_status text, and the traffic and timer views are shown only in onConnected. connectChange
 * adds loading and failure messages that depend on the "installed" first-run flag and on the base
 * class's isSyncing and eventSync.
 */
package com.evmevik.vpn.proxy.master;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.activity.AdsHelper;
import com.android.activity.LibDisconnectActivity;
import com.android.activity.LibMainActivity;
import com.android.activity.LibSelectCountryActivity2;
import com.android.model.AdmobAdId;
import com.android.model.AdmobFullAdId;
import com.android.model.AdmobNativeAdId;
import com.vpn.vpnlib.Saver;

import lib.R;

public class Main extends LibMainActivity {

    @Override
    protected Class<? extends LibSelectCountryActivity2> getSelectCountryClass() {
        return SelectCountry.class;
    }

    @Override
    protected Class<? extends LibDisconnectActivity> getDisconnectClass() {
        return Disconnect.class;
    }

    @Override
    protected String getServer() {
        return "http://203.0.113.10/datavpn/vpn.php";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout;
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so any status text the base class sets while resuming
        // replaces this placeholder.
        findViewById(R.id.tv_status, TextView.class).setText("Loading . . . ");
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two AdmobAdId ids and one AdmobNativeAdId are handed to the adView slot under the
        // "main_banner" key.
        AdsHelper.getInstance().loadBanner(findViewById(R.id.adView),
                "main_banner",
                new AdmobAdId(getApplicationContext(),R.string.ca_main_banner_id1),
                new AdmobAdId(getApplicationContext(),R.string.ca_main_banner_id2),
                new AdmobNativeAdId(getApplicationContext(),R.string.ca_main_native_id3)
        );
        AdsHelper.getInstance().loadFull(getApplicationContext(), "connect_main",
                new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id),
                new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id2),
                new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id3));
    }

    @Override
    protected void onConnected(boolean justShow) {
        super.onConnected(justShow);
        setVisible(true, R.id.tv_down,R.id.iv_down,R.id.tv_up,R.id.iv_up,R.id.timeOut);
        findViewById(R.id.tv_status, TextView.class).setText("CONNECTED");
        // When justShow is false, AdsHelper.show runs and another full ad is loaded; when it is
        // true, only the views and status text change.
        if (!justShow) {
            AdsHelper.getInstance().show();
            AdsHelper.getInstance().loadFull(getApplicationContext(), "connect_main",
                    new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id),
                    new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id2),
                    new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id3)
            );
        }
    }

    @Override
    protected void onDisconected(boolean justShow) {
        super.onDisconected(justShow);
        setVisible(false, R.id.tv_down,R.id.iv_down,R.id.tv_up,R.id.iv_up,R.id.timeOut);
        findViewById(R.id.tv_status, TextView.class).setText("TAP TO CONNECT");

    }

    @Override
    protected void onConnecting() {
        super.onConnecting();
        setVisible(false, R.id.tv_down,R.id.iv_down,R.id.tv_up,R.id.iv_up,R.id.timeOut);
        findViewById(R.id.tv_status, TextView.class).setText("CONNECTING...");
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        setVisible(false, R.id.tv_down,R.id.iv_down,R.id.tv_up,R.id.iv_up,R.id.timeOut);

    }

    @Override
    protected void onSync() {
        super.onSync();
        // After a sync, redraws the current state with justShow true, so no ad is shown; skipped
        // until hadResume is set.
        if (hadResume) connectChange(isConnected, true);
    }

    @Override
    protected void connectChange(boolean isConnected, boolean justShow) {
        super.connectChange(isConnected, justShow);
        Log.d("ICT_", "onResume: connected " + this.isConnected);
        // The flag is written before the messages are chosen, so this first-run branch runs only
        // while "installed" is unset, and later calls take the else branch.
        if (!Saver.readBoolean(getApplicationContext(), "installed", false)) {
            Saver.write(getApplicationContext(),"installed", true);
            if (isSyncing()) {
                findViewById(R.id.tv_status, TextView.class).setText("Loading Servers ...\n" +
                        "Please wait 5 seconds");
            }
            // Checked after the syncing message, so when both apply, the failed-sync text is the
            // one left showing.
            if (eventSync != null && !eventSync.success) {
                findViewById(R.id.tv_status, TextView.class).setText("Unfortunately, Servers are too busy.\n" +
                        "Please try again later");
            }
        } else {
            // On later runs, the loading text appears only while disconnected and still syncing.
            if (!this.isConnected && isSyncing()) {
                findViewById(R.id.tv_status, TextView.class).setText("Loading Server ...\n" +
                        "Please wait 5 seconds");
            }
        }
    }

    @Override
    protected String getEmail() {
        return "feedback@mail.example";
    }

    @Override
    protected String getPolicyLink() {
        return "https://policy.example/privacy-policy";
    }
}
