package com.aldatix.smartvm.license.util;

import android.content.Context;

public final class WebViewUtil_
    extends WebViewUtil
{

    private Context context_;

    private WebViewUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static WebViewUtil_ getInstance_(Context context) {
        return new WebViewUtil_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
