/*
 * Builds ItemPurchasedUtil instances by hand. getInstance_ creates a new object on every call.
 * init_ fills the preferences, the billing and message helpers and the root context, then runs the
 * RoboGuice injection. rebind repeats that whole setup for a new context, replacing every helper.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.preferences.AppPrefs_;

/**
 * Generated class
 */
public final class ItemPurchasedUtil_ extends ItemPurchasedUtil {

    private Context context_;

    /**
     * ItemPurchasedUtil_
     *
     * @param context Context
     *
     */
    private ItemPurchasedUtil_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Get Instance
     *
     * @param context Context
     *
     * @return ItemPurchasedUtil_
     */
    public static ItemPurchasedUtil_ getInstance_(Context context) {
        return new ItemPurchasedUtil_(context);
    }

    /**
     * Inject Dependencies
     *
     */
    private void init_() {
        preferences = new AppPrefs_(context_);
        appBillingUtil = AppBillingUtil_.getInstance_(context_);
        messageUtil = MessageUtil_.getInstance_(context_);

        // context has to be assigned before injectRoboGuiceDependencies runs, since that method
        // gets the injector from it.
        context = context_;
        injectRoboGuiceDependencies();
    }

    /**
     * Rebind Context
     *
     * @param context Context
     *
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
