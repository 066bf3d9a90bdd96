/*
 * Creates a SecretKeyUtil whose preferences object is built from the given context; rebind swaps
 * in a new context and rebuilds that preferences object.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.preferences.AppPrefs_;

public final class SecretKeyUtil_ extends SecretKeyUtil {
    private Context context_;

    private SecretKeyUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static SecretKeyUtil_ getInstance_(Context context) {
        return new SecretKeyUtil_(context);
    }

    private void init_() {
        preferences = new AppPrefs_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
