/*
 * AdId with its own fixed debug-package id; Main passes it as the third id to loadBanner.
 */
package com.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

public class AdmobNativeAdId extends AdId {
    public AdmobNativeAdId(Context context, int id) {
        super(context,id);
    }

    @NonNull
    @Override
    protected String getTestId() {
        return "ca-app-pub-3940256099942544/2247696110";
    }
}
