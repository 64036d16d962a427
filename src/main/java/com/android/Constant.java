/*
 * Declares shared public string constants; each is a fixed value that nothing in this code
 * computes or changes.
 */
package com.android;

public class Constant {
    public static final String PRE_COUNTRY = "current_country";
    public static final String DATA_LOCATION = "a";
    public static final String DEBUG_PACKAGE = "com.debug.app";

    public static final String KEY_TIME_VPN_START = "timeStartVpn";
    public static final String KEY_VPN_BUTTON_CLICK_START = "buttonClickStart";
}
