package com.evmevik.vpn.proxy.master;

import com.android.activity.LibSelectCountryActivity;

public class SelectCountry extends LibSelectCountryActivity {
}
