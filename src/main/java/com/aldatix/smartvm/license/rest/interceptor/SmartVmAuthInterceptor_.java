/*
 * Fills the preferences field of SmartVmAuthInterceptor. The factory and rebind both store the
 * context and build a new AppPrefs_ from it, and intercept reads both keys from that object.
 */
package com.aldatix.smartvm.license.rest.interceptor;

import android.content.Context;

import com.aldatix.smartvm.license.preferences.AppPrefs_;

public final class SmartVmAuthInterceptor_
    extends SmartVmAuthInterceptor
{

    private Context context_;

    private SmartVmAuthInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    public static SmartVmAuthInterceptor_ getInstance_(Context context) {
        return new SmartVmAuthInterceptor_(context);
    }

    private void init_() {
        preferences = new AppPrefs_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
