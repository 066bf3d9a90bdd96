/*
 * Builds a PurchaseUtil wired to a given context. init_ creates each helper bean for that context
 * and sets mContext, and only then runs the RoboGuice injection that depends on it. getInstance_
 * returns a new object on every call, and rebind repeats the whole wiring for another context.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;

public final class PurchaseUtil_ extends PurchaseUtil {
    private Context context_;

    private PurchaseUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static PurchaseUtil_ getInstance_(Context context) {
        return new PurchaseUtil_(context);
    }

    private void init_() {
        networkCheckUtil = NetworkCheckUtil_.getInstance_(context_);
        appBillingUtil = AppBillingUtil_.getInstance_(context_);
        secretKeyUtil = SecretKeyUtil_.getInstance_(context_);
        adapterUtil = AdapterUtil_.getInstance_(context_);
        mContext = context_;
        injectRoboGuiceDependencies();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
