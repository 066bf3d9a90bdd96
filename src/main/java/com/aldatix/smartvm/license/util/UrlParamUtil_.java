/*
 * Generated AndroidAnnotations subclass that builds UrlParamUtil instances and fills their
 * preferences and context fields from the given Context.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.preferences.AppPrefs_;

public final class UrlParamUtil_
    extends UrlParamUtil
{

    private Context context_;

    private UrlParamUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static UrlParamUtil_ getInstance_(Context context) {
        return new UrlParamUtil_(context);
    }

    private void init_() {
        preferences = new AppPrefs_(context_);
        mContext = context_;
    }

    /**
     * Replaces the context and rebuilds the preferences object from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
