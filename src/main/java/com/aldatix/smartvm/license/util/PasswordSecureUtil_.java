package com.aldatix.smartvm.license.util;

import android.content.Context;

public final class PasswordSecureUtil_
    extends PasswordSecureUtil
{

    private Context context_;

    private PasswordSecureUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static PasswordSecureUtil_ getInstance_(Context context) {
        return new PasswordSecureUtil_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
