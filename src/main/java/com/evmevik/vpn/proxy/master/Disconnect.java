/*
 * Disconnect screen using disconnect_layout. On create it calls AdsHelper.show and then loadFull
 * under the same "connect_main" key Main uses, so show runs before the new load is requested.
 */
package com.evmevik.vpn.proxy.master;

import android.os.Bundle;

import com.android.activity.AdsHelper;
import com.android.activity.LibDisconnectActivity;
import com.android.model.AdmobFullAdId;

import lib.R;

public class Disconnect extends LibDisconnectActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.disconnect_layout;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsHelper.getInstance().show();
        AdsHelper.getInstance().loadFull(getApplicationContext(), "connect_main",
                new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id),
                new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id2),
                new AdmobFullAdId(getApplicationContext(),R.string.ca_splash_id3)
        );
    }
}
