/*
 * Stores the given context, copies it into the injected field and then runs afterInject, which
 * binds the billing service.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

public final class AppBillingUtil_ extends AppBillingUtil {

    private Context context_;

    private AppBillingUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static AppBillingUtil_ getInstance_(Context context) {
        return new AppBillingUtil_(context);
    }

    private void init_() {
        context = context_;
        afterInject();
    }

    /**
     * Sets a new context and runs afterInject again, which creates a fresh CompositeSubscription
     * and binds once more.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
