package com.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.vpn.vpnlib.Saver;

/**
 * Asks the user to rate the app on its store page.
 */
public class RateDialog {
    /**
     * Counts its calls and asks on every third one, and never again once the user has rated.
     */
    public static void show(Activity activity) {
        if (Saver.readBoolean(activity, "rate_done", false)) return;
        long count = Saver.readLong(activity, "rate_count", 0) + 1;
        Saver.write(activity, "rate_count", count);
        if (count % 3 == 0) showWithoutCount(activity);
    }

    public static void showWithoutCount(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Do you enjoy this app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    Saver.write(activity, "rate_done", true);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
