/*
 * Base for ad unit ids. The constructor reads the id from a string resource, but when the package
 * name equals Constant.DEBUG_PACKAGE, ignoring case, the subclass's getTestId value is used
 * instead.
 */
package com.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.Constant;

public abstract class AdId {
    String id;

    public AdId(Context context, int id) {
        this.id = context.getString(id);
        if (context.getPackageName().equalsIgnoreCase(Constant.DEBUG_PACKAGE)) this.id = getTestId();
    }

    public String getId() {
        return id;
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " " + id;
    }

    @NonNull
    protected abstract String getTestId();
}
