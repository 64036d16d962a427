/*
 * Uses LibSelectCountryActivity2 unchanged; Main returns this class from getSelectCountryClass.
 */
package com.evmevik.vpn.proxy.master;

import com.android.activity.LibSelectCountryActivity2;

public class SelectCountry extends LibSelectCountryActivity2 {
}
