package com.aldatix.smartvm.license.util;

import android.content.Context;

public final class NetworkCheckUtil_
    extends NetworkCheckUtil
{

    private Context context_;

    private NetworkCheckUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static NetworkCheckUtil_ getInstance_(Context context) {
        return new NetworkCheckUtil_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
