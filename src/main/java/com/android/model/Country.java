package com.android.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.utils.ResourceHelper;
import com.vpn.vpnlib.R;

/**
 * One element of the server list, made by Gson.
 */
public class Country {
    String countryShort;
    String countryLong;
    String configDatas;

    public String getCountryShort() {
        return countryShort;
    }

    public String getCountryLong() {
        return countryLong;
    }

    /**
     * The VPN config handed to VpnManager.startVpn.
     */
    public String getConfigDatas() {
        return configDatas;
    }

    public Drawable getFlag(Context context) {
        return ResourceHelper.getDrawable(context, "ic_list_" + countryShort.toLowerCase(),
                context.getDrawable(R.drawable.ic_list_default));
    }
}
