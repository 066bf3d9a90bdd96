/*
 * Builds a MenuBaseActivity bound to a Context and fills its three helper fields from each
 * helper's getInstance_ factory. rebind swaps in a new Context and refills the same fields.
 */
package com.aldatix.smartvm.license.activity;

import android.content.Context;

import com.aldatix.smartvm.license.util.DestinationCountryUtil_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;
import com.aldatix.smartvm.license.util.UrlParamUtil_;

public final class MenuBaseActivity_
    extends MenuBaseActivity
{

    private Context context_;

    private MenuBaseActivity_(Context context) {
        context_ = context;
        init_();
    }

    public static MenuBaseActivity_ getInstance_(Context context) {
        return new MenuBaseActivity_(context);
    }

    private void init_() {
        gaUtil = GoogleAnalyticsUtil_.getInstance_(context_);
        urlParamUtil = UrlParamUtil_.getInstance_(context_);
        destinationCountryUtil = DestinationCountryUtil_.getInstance_(context_);
    }

    /**
     * Refills all three helpers from the new Context, so helpers made from the old one are
     * replaced rather than kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
