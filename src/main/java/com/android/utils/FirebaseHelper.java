package com.android.utils;

public class FirebaseHelper {
    /**
     * Analytics events are logged only while this is on; the app turns it on at start.
     */
    public static boolean doTracking = false;
}
