/*
 * Wires AdapterUtil by hand. The factory and rebind both store the context, create a new auth
 * interceptor for it, copy the context into the parent field, and only then run the RoboGuice
 * injection, which needs that field.
 */
package com.aldatix.smartvm.license.rest.adapter;

import android.content.Context;

import com.aldatix.smartvm.license.rest.interceptor.SmartVmAuthInterceptor_;

public final class AdapterUtil_
    extends AdapterUtil
{

    private Context context_;

    private AdapterUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static AdapterUtil_ getInstance_(Context context) {
        return new AdapterUtil_(context);
    }

    private void init_() {
        smartVmAuthInterceptor = SmartVmAuthInterceptor_.getInstance_(context_);
        context = context_;
        injectRoboGuiceDependencies();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
