package com.aldatix.smartvm.license.util;

import android.content.Context;

public final class DestinationCountryUtil_
    extends DestinationCountryUtil
{

    private Context context_;

    private DestinationCountryUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static DestinationCountryUtil_ getInstance_(Context context) {
        return new DestinationCountryUtil_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
