/*
 * AdId whose getTestId returns an empty string, which replaces the resource id on the debug
 * package.
 */
package com.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

public class FbBannerAdId extends AdId {

    public FbBannerAdId(Context context, int id) {
        super(context,id);
    }

    @NonNull
    @Override
    protected String getTestId() {
        return "";
    }
}
