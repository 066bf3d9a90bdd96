/*
 * Builds MessageUtil instances by hand. getInstance_ returns a new instance each call, with
 * preferences, adapterUtil and context set before RoboGuice injection runs. rebind repeats that
 * setup for another context.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;

public final class MessageUtil_
    extends MessageUtil
{

    private Context context_;

    private MessageUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static MessageUtil_ getInstance_(Context context) {
        return new MessageUtil_(context);
    }

    private void init_() {
        preferences = new AppPrefs_(context_);
        adapterUtil = AdapterUtil_.getInstance_(context_);
        context = context_;
        injectRoboGuiceDependencies();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
