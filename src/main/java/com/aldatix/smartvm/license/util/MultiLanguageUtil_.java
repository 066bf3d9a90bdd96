package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;

public final class MultiLanguageUtil_
    extends MultiLanguageUtil
{

    private Context context_;

    private MultiLanguageUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static MultiLanguageUtil_ getInstance_(Context context) {
        return new MultiLanguageUtil_(context);
    }

    private void init_() {
        adapterUtil = AdapterUtil_.getInstance_(context_);
        destinationCountryUtil = DestinationCountryUtil_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
